/*
 * Each public method only picks an endpoint name and the fields for it. post builds the address
 * from SERVERURL and sends every value as text; upload sends one file as multipart;
 * downloadFileWithUri fetches any address with GET into a local file. The reply text goes to the
 * given callback, which for CommonStringCallback means a handler message. SERVERURL is read on
 * every request, so it has to be set before the first one.
 */
package com.fenvato.utils;

import com.fenvato.vo.WaybillItem;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.List;

/**
 * Every request of the app. Each one is a POST of form fields to SERVERURL + "/api/" + its name;
 * the reply is handed to the callback on the main thread.
 */
public class HttpUtils {

    /** The backend, no trailing slash; HBWLApplication sets it from the server_url setting. */
    public static String SERVERURL = "http://127.0.0.1:8080";

    /**
     * Created on first use by getIntance. It keeps no state of its own, so every caller shares one
     * object and only SERVERURL changes the target.
     */
    private static HttpUtils instance;

    public static HttpUtils getIntance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /** kv holds field names and their values in turn. */
    private void post(String api, Callback.CommonCallback<String> cb, Object... kv) {
        // For login the address is SERVERURL followed by /api/login; a SERVERURL ending in a slash
        // would give a double slash in the path.
        RequestParams params = new RequestParams(SERVERURL + "/api/" + api);
        for (int i = 0; i < kv.length; i += 2) {
            // Names sit at even positions and values at odd ones. A null value is sent as an empty
            // field rather than left out, and numbers go through String.valueOf: 12.5f becomes
            // 12.5, and a null Integer becomes an empty string.
            params.addBodyParameter((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        // Asynchronous: this returns at once, and the callback runs later with the reply text or
        // the error.
        x.http().post(params, cb);
    }

    /** Sends a local file as the multipart field "file"; a blank or missing path is an error. */
    private void upload(String api, String localPath, Callback.CommonCallback<String> cb) {
        // A blank path, or one that is not a regular file, never reaches the network.
        if (StringUtils.isBlank(localPath) || !new File(localPath).isFile()) {
            // onError and then onFinished are called directly on the caller's thread, in the same
            // order xUtils uses, so a CommonStringCallback posts MSG_ERROR with the text 文件不存在.
            cb.onError(new Exception("文件不存在"), false);
            cb.onFinished();
            return;
        }
        RequestParams params = new RequestParams(SERVERURL + "/api/" + api);
        params.setMultipart(true);
        // The file goes under the field name file. This is the only request here that carries file
        // content; every picture argument elsewhere in this class is sent as a text field.
        params.addBodyParameter("file", new File(localPath));
        x.http().post(params, cb);
    }

    // ---- user ----
    public void sendCode(String mobile, Callback.CommonCallback<String> cb) {
        // One field, mobile; LoginActivity checks the number before calling, and nothing here
        // checks it again.
        post("sendCode", cb, "mobile", mobile);
    }

    public void login(String mobile, String code, Callback.CommonCallback<String> cb) {
        // The SMS code goes with the mobile number; LoginActivity parses the reply into the
        // logged-in user.
        post("login", cb, "mobile", mobile, "code", code);
    }

    public void registerTuoYunUser(String mobile, String code, Callback.CommonCallback<String> cb) {
        post("registerTuoYunUser", cb, "mobile", mobile, "code", code);
    }

    public void registerChengYunUser(String mobile, String code, int identity, Callback.CommonCallback<String> cb) {
        // identity is sent as decimal text; registerTuoYunUser sends the same fields without it.
        post("registerChengYunUser", cb, "mobile", mobile, "code", code, "identity", identity);
    }

    public void getUserInfo(String token, Callback.CommonCallback<String> cb) {
        // Token-only requests like this one send a single field, and a null token goes as an empty
        // string.
        post("getUserInfo", cb, "token", token);
    }

    public void loginOff(String token, Callback.CommonCallback<String> cb) {
        post("loginOff", cb, "token", token);
    }

    public void getApkVersion(String token, Callback.CommonCallback<String> cb) {
        post("getApkVersion", cb, "token", token);
    }

    public void reUpdateUserInfo(int userId, String token, String role, String picIdFront, String picIdBack,
                                 Callback.CommonCallback<String> cb) {
        // userId goes first here, while most requests lead with token; the field order follows the
        // argument list.
        post("reUpdateUserInfo", cb, "userId", userId, "token", token, "role", role,
                "picIdFront", picIdFront, "picIdBack", picIdBack);
    }

    // ---- certification ----
    public void authenticateHuoZhuCompanyUser(String token, String userName, String idNo, String picIdFront,
                                              String picIdBack, String address, String companyName, int companyNature,
                                              String companyPhone, String companyAddress, String picBusinessLicense,
                                              String flag, String picCommission, String creditCode, String bankName,
                                              String bankAccount, String idEndTime, String bankPerson,
                                              Callback.CommonCallback<String> cb) {
        // Sends 18 fields besides the callback, in parameter order; companyNature is the only
        // number and goes as decimal text.
        post("authenticateHuoZhuCompanyUser", cb, "token", token, "userName", userName, "idNo", idNo,
                "picIdFront", picIdFront, "picIdBack", picIdBack, "address", address, "companyName", companyName,
                "companyNature", companyNature, "companyPhone", companyPhone, "companyAddress", companyAddress,
                "picBusinessLicense", picBusinessLicense, "flag", flag, "picCommission", picCommission,
                "creditCode", creditCode, "bankName", bankName, "bankAccount", bankAccount,
                "idEndTime", idEndTime, "bankPerson", bankPerson);
    }

    public void authenticateChengYunRenCompanyUser(String userName, String picIdFront, String picIdBack, String idNo,
                                                   String address, String token, String companyName, int companyNature,
                                                   String companyPhone, String companyAddress, String picBusinessLicense,
                                                   String flag, String picCommission, String creditCode, String bankName,
                                                   String bankAccount, String idEndTime, String bankPerson,
                                                   Callback.CommonCallback<String> cb) {
        // Takes userName, the ID pictures, idNo and address before token, unlike the goods-owner
        // variant, yet sends the same 18 fields in the same order. Callers must follow this
        // parameter order: every argument but companyNature is a String, so a swap still compiles.
        post("authenticateChengYunRenCompanyUser", cb, "token", token, "userName", userName, "idNo", idNo,
                "picIdFront", picIdFront, "picIdBack", picIdBack, "address", address, "companyName", companyName,
                "companyNature", companyNature, "companyPhone", companyPhone, "companyAddress", companyAddress,
                "picBusinessLicense", picBusinessLicense, "flag", flag, "picCommission", picCommission,
                "creditCode", creditCode, "bankName", bankName, "bankAccount", bankAccount,
                "idEndTime", idEndTime, "bankPerson", bankPerson);
    }

    /**
     * The parameters run userName, emergency contact, pictures, idNo, address and then token, but
     * the fields are sent with token first.
     */
    public void authenticateHuoZhuIndividialUser(String userName, String emergencyContact, String emergencyMobile,
                                                 String picIdFront, String picIdBack, String picIdHandheld, String idNo,
                                                 String address, String token, String bankName, String bankAccount,
                                                 String idEndTime, String bankPerson, Callback.CommonCallback<String> cb) {
        // Unlike the carrier variant, this also sends emergencyContact and emergencyMobile.
        post("authenticateHuoZhuIndividialUser", cb, "token", token, "userName", userName,
                "emergencyContact", emergencyContact, "emergencyMobile", emergencyMobile, "picIdFront", picIdFront,
                "picIdBack", picIdBack, "picIdHandheld", picIdHandheld, "idNo", idNo, "address", address,
                "bankName", bankName, "bankAccount", bankAccount, "idEndTime", idEndTime, "bankPerson", bankPerson);
    }

    public void authenticateChengYunRenIndividialUser(String userName, String picIdFront, String picIdBack,
                                                      String picIdHandheld, String idNo, String address, String token,
                                                      String bankName, String bankAccount, String idEndTime,
                                                      String bankPerson, Callback.CommonCallback<String> cb) {
        // picIdHandheld is sent here as in the goods-owner variant; neither company variant has a
        // hand-held picture field.
        post("authenticateChengYunRenIndividialUser", cb, "token", token, "userName", userName,
                "picIdFront", picIdFront, "picIdBack", picIdBack, "picIdHandheld", picIdHandheld, "idNo", idNo,
                "address", address, "bankName", bankName, "bankAccount", bankAccount, "idEndTime", idEndTime,
                "bankPerson", bankPerson);
    }

    public void getBankList(String token, Callback.CommonCallback<String> cb) {
        // getBankList, getCarType and getCarLength each send only the token.
        post("getBankList", cb, "token", token);
    }

    // ---- vehicles ----
    public void getCarType(String token, Callback.CommonCallback<String> cb) {
        post("getCarType", cb, "token", token);
    }

    public void getCarLength(String token, Callback.CommonCallback<String> cb) {
        post("getCarLength", cb, "token", token);
    }

    public void getFullVehicleList(int pageIndex, int pageSize, String token, Callback.CommonCallback<String> cb) {
        // pageIndex and pageSize go as decimal text ahead of the token.
        post("getFullVehicleList", cb, "pageIndex", pageIndex, "pageSize", pageSize, "token", token);
    }

    public void getVehicleList(int pageIndex, int pageSize, String token, Callback.CommonCallback<String> cb) {
        // Sends the same three fields as getFullVehicleList under a different name.
        post("getVehicleList", cb, "pageIndex", pageIndex, "pageSize", pageSize, "token", token);
    }

    public void addVehicle(String token, String plateNumber, String carType, String owner, String vin, String model,
                           String engineNumber, String carLength, String useProperty, String issuingAuthority,
                           String registerDate, String inspectionRecord, String note, String picMain,
                           String picTrailer, String picTransportPermit, String picPersonWithCar, String grossWeight,
                           String recordId, String issueDate, String transportPermitNumber, String loadWeight,
                           String licenceEndDate, String plateColor, Callback.CommonCallback<String> cb) {
        // All 24 fields are Strings, weights and dates included, so they go exactly as the caller
        // formatted them; null ones go empty.
        post("addVehicle", cb, "token", token, "plateNumber", plateNumber, "carType", carType, "owner", owner,
                "vin", vin, "model", model, "engineNumber", engineNumber, "carLength", carLength,
                "useProperty", useProperty, "issuingAuthority", issuingAuthority, "registerDate", registerDate,
                "inspectionRecord", inspectionRecord, "note", note, "picMain", picMain, "picTrailer", picTrailer,
                "picTransportPermit", picTransportPermit, "picPersonWithCar", picPersonWithCar,
                "grossWeight", grossWeight, "recordId", recordId, "issueDate", issueDate,
                "transportPermitNumber", transportPermitNumber, "loadWeight", loadWeight,
                "licenceEndDate", licenceEndDate, "plateColor", plateColor);
    }

    public void addVehiclePicture(String token, String plateNumber, String picMain, String picBack, String picTrailer,
                                  String picTransportPermit, String trailerPlateNumber,
                                  Callback.CommonCallback<String> cb) {
        // Sends the pictures and trailer plate for the vehicle named by plateNumber, without
        // addVehicle's registration fields.
        post("addVehiclePicture", cb, "token", token, "plateNumber", plateNumber, "picMain", picMain,
                "picBack", picBack, "picTrailer", picTrailer, "picTransportPermit", picTransportPermit,
                "trailerPlateNumber", trailerPlateNumber);
    }

    public void reUpdateCarInfo(int vehicleId, String token, String registerDate, String issueDate,
                                String licenceEndDate, String picMain, String picBack,
                                Callback.CommonCallback<String> cb) {
        // vehicleId leads as decimal text; only the three dates and the two pictures are sent with
        // it.
        post("reUpdateCarInfo", cb, "vehicleId", vehicleId, "token", token, "registerDate", registerDate,
                "issueDate", issueDate, "licenceEndDate", licenceEndDate, "picMain", picMain, "picBack", picBack);
    }

    public void CarDelete(int vehicleId, String token, Callback.CommonCallback<String> cb) {
        // CarDelete names the vehicle by id alone, while driverDelete also sends the driver's
        // mobile.
        post("CarDelete", cb, "vehicleId", vehicleId, "token", token);
    }

    // ---- drivers ----
    public void getFullDriverList(int pageIndex, int pageSize, String token, Callback.CommonCallback<String> cb) {
        post("getFullDriverList", cb, "pageIndex", pageIndex, "pageSize", pageSize, "token", token);
    }

    public void getDriverList(int pageIndex, int pageSize, String token, Callback.CommonCallback<String> cb) {
        post("getDriverList", cb, "pageIndex", pageIndex, "pageSize", pageSize, "token", token);
    }

    public void addDriver(String token, String name, String idcard, String mobile, String carType, String beginDate,
                          String endDate, String issuingAuthority, String qualificationNumber, String picLicenceFront,
                          String picLicenceBack, String picIdFront, String picIdBack, String picQualification,
                          String idcardNumber, Callback.CommonCallback<String> cb) {
        // idcard and idcardNumber are sent as two separate fields, filled from two separate
        // arguments.
        post("addDriver", cb, "token", token, "name", name, "idcard", idcard, "mobile", mobile, "carType", carType,
                "beginDate", beginDate, "endDate", endDate, "issuingAuthority", issuingAuthority,
                "qualificationNumber", qualificationNumber, "picLicenceFront", picLicenceFront,
                "picLicenceBack", picLicenceBack, "picIdFront", picIdFront, "picIdBack", picIdBack,
                "picQualification", picQualification, "idcardNumber", idcardNumber);
    }

    public void addDriverPicture(String token, String name, String mobile, String picLicenceFront,
                                 String picLicenceBack, String picIdFront, String picIdBack, String picQualification,
                                 Callback.CommonCallback<String> cb) {
        // A subset of addDriver: name, mobile and the five pictures, without dates, licence data
        // or ID numbers.
        post("addDriverPicture", cb, "token", token, "name", name, "mobile", mobile,
                "picLicenceFront", picLicenceFront, "picLicenceBack", picLicenceBack, "picIdFront", picIdFront,
                "picIdBack", picIdBack, "picQualification", picQualification);
    }

    public void reUploadDriverInfo(int driverId, String token, String beginDate, String endDate,
                                   String picLicenceFront, String picLicenceBack, Callback.CommonCallback<String> cb) {
        // driverId leads, followed by token, the validity dates and the two licence pictures.
        post("reUploadDriverInfo", cb, "driverId", driverId, "token", token, "beginDate", beginDate,
                "endDate", endDate, "picLicenceFront", picLicenceFront, "picLicenceBack", picLicenceBack);
    }

    public void driverDelete(int driverId, String mobile, String token, Callback.CommonCallback<String> cb) {
        post("driverDelete", cb, "driverId", driverId, "mobile", mobile, "token", token);
    }

    // ---- files and OCR ----
    public void uploadFile(String localPath, Callback.CommonCallback<String> cb) {
        // Both upload methods share upload's checks and differ only in the endpoint name.
        upload("uploadFile", localPath, cb);
    }

    public void ocrUploadFile(String localPath, Callback.CommonCallback<String> cb) {
        upload("ocrUploadFile", localPath, cb);
    }

    public void ocrLoadCard(String data, Callback.CommonCallback<String> cb) {
        // The card data goes as the single text field data; ocrDriverCard sends the same field
        // under another name.
        post("ocrLoadCard", cb, "data", data);
    }

    public void ocrDriverCard(String data, Callback.CommonCallback<String> cb) {
        post("ocrDriverCard", cb, "data", data);
    }

    public void downloadFileWithUri(String url, String localPath, Callback.ProgressCallback<File> cb) {
        // The given address is used as it is, without SERVERURL, and fetched with GET.
        RequestParams params = new RequestParams(url);
        // xUtils writes the body to localPath and hands the resulting File to the
        // ProgressCallback.
        params.setSaveFilePath(localPath);
        x.http().get(params, cb);
    }

    // ---- cargo listings ----
    public void publishGoodsInfo(int userId, String goodsName, String goodsDesc, String fromProvince, String fromCity,
                                 String fromDistrict, String fromOther, String toProvince, String toCity,
                                 String toDistrict, String toOther, int goodsType, float weight, float volume,
                                 float price, int quoteWay, String loadTime, int payType, String consignee,
                                 String consigneeMobile, String loader, String loaderMobile, float lossWeight,
                                 float lossPrice, String needCarNum, int transportMode, String token,
                                 String goodsTypeCode, String businessTypeCode, Callback.CommonCallback<String> cb) {
        // Numbers go as text through String.valueOf, so a weight of 1.5f becomes 1.5; needCarNum
        // is already a String. goodsModify sends the same fields with goodsId in place of userId.
        post("publishGoodsInfo", cb, "userId", userId, "goodsName", goodsName, "goodsDesc", goodsDesc,
                "fromProvince", fromProvince, "fromCity", fromCity, "fromDistrict", fromDistrict,
                "fromOther", fromOther, "toProvince", toProvince, "toCity", toCity, "toDistrict", toDistrict,
                "toOther", toOther, "goodsType", goodsType, "weight", weight, "volume", volume, "price", price,
                "quoteWay", quoteWay, "loadTime", loadTime, "payType", payType, "consignee", consignee,
                "consigneeMobile", consigneeMobile, "loader", loader, "loaderMobile", loaderMobile,
                "lossWeight", lossWeight, "lossPrice", lossPrice, "needCarNum", needCarNum,
                "transportMode", transportMode, "token", token, "goodsTypeCode", goodsTypeCode,
                "businessTypeCode", businessTypeCode);
    }

    public void goodsModify(int goodsId, String goodsName, String goodsDesc, String fromProvince, String fromCity,
                            String fromDistrict, String fromOther, String toProvince, String toCity,
                            String toDistrict, String toOther, int goodsType, float weight, float volume,
                            float price, int quoteWay, String loadTime, int payType, String consignee,
                            String consigneeMobile, String loader, String loaderMobile, float lossWeight,
                            float lossPrice, String needCarNum, int transportMode, String token,
                            String goodsTypeCode, String businessTypeCode, Callback.CommonCallback<String> cb) {
        // The same 29 fields as publishGoodsInfo apart from the first; the listing to change is
        // named by goodsId.
        post("goodsModify", cb, "goodsId", goodsId, "goodsName", goodsName, "goodsDesc", goodsDesc,
                "fromProvince", fromProvince, "fromCity", fromCity, "fromDistrict", fromDistrict,
                "fromOther", fromOther, "toProvince", toProvince, "toCity", toCity, "toDistrict", toDistrict,
                "toOther", toOther, "goodsType", goodsType, "weight", weight, "volume", volume, "price", price,
                "quoteWay", quoteWay, "loadTime", loadTime, "payType", payType, "consignee", consignee,
                "consigneeMobile", consigneeMobile, "loader", loader, "loaderMobile", loaderMobile,
                "lossWeight", lossWeight, "lossPrice", lossPrice, "needCarNum", needCarNum,
                "transportMode", transportMode, "token", token, "goodsTypeCode", goodsTypeCode,
                "businessTypeCode", businessTypeCode);
    }

    public void getGoodsList(String mobile, int status, int pageIndex, int pageSize, String fromProvince,
                             String fromCity, String fromDistrict, String toProvince, String toCity,
                             String toDistrict, String token, Callback.CommonCallback<String> cb) {
        // The place filters go as text; a null one is sent as an empty field, not left out.
        post("getGoodsList", cb, "mobile", mobile, "status", status, "pageIndex", pageIndex, "pageSize", pageSize,
                "fromProvince", fromProvince, "fromCity", fromCity, "fromDistrict", fromDistrict,
                "toProvince", toProvince, "toCity", toCity, "toDistrict", toDistrict, "token", token);
    }

    public void getGoodsOnOff(int status, int goodsId, String token, Callback.CommonCallback<String> cb) {
        // status comes before goodsId, and both go as decimal text.
        post("getGoodsOnOff", cb, "status", status, "goodsId", goodsId, "token", token);
    }

    public void addWaybill(String token, int goodsId, Integer vehicleId, Integer driverId,
                           Callback.CommonCallback<String> cb) {
        // vehicleId and driverId are boxed so either can be null, and post then sends an empty
        // field; a null driverId gives driverId with no value.
        post("addWaybill", cb, "token", token, "goodsId", goodsId, "vehicleId", vehicleId, "driverId", driverId);
    }

    // ---- waybills ----
    public void getWaybillList(String filter, int pageIndex, int pageSize, String token,
                               Callback.CommonCallback<String> cb) {
        // filter is a free string, sent ahead of the paging fields.
        post("getWaybillList", cb, "filter", filter, "pageIndex", pageIndex, "pageSize", pageSize, "token", token);
    }

    public void getWaybillInfo(int waybillId, String token, Callback.CommonCallback<String> cb) {
        // waybillId goes as decimal text, followed by token.
        post("getWaybillInfo", cb, "waybillId", waybillId, "token", token);
    }

    public void getSiJiLoc(int driverId, String token, Callback.CommonCallback<String> cb) {
        // Asks for the driver's position by driverId; positions are sent in through
        // reportLocation, which is keyed by shipping note number instead.
        post("getSiJiLoc", cb, "driverId", driverId, "token", token);
    }

    public void confirmWaybill(int waybillId, String token, int userId, Callback.CommonCallback<String> cb) {
        // Besides token, userId goes as decimal text after the waybill id.
        post("confirmWaybill", cb, "waybillId", waybillId, "token", token, "userId", userId);
    }

    public void waybillCancel(int waybillId, String token, Callback.CommonCallback<String> cb) {
        // Only the waybill id and the token are sent.
        post("waybillCancel", cb, "waybillId", waybillId, "token", token);
    }

    public void loadGoods(int waybillId, int carrierId, int quoteWay, double quotePrice, double expectedFreight,
                          String picLoadBill, String picWeighBill, double weight, double volume, String picLoadPhoto,
                          String token, int forceSubmit, String address, String mobile, int role, int userId,
                          Callback.CommonCallback<String> cb) {
        // Doubles go through String.valueOf, which switches to exponent form from 10^7 up: a
        // quotePrice of 12000000.0 is sent as 1.2E7, while 9999.5 stays 9999.5.
        post("loadGoods", cb, "waybillId", waybillId, "carrierId", carrierId, "quoteWay", quoteWay,
                "quotePrice", quotePrice, "expectedFreight", expectedFreight, "picLoadBill", picLoadBill,
                "picWeighBill", picWeighBill, "weight", weight, "volume", volume, "picLoadPhoto", picLoadPhoto,
                "token", token, "forceSubmit", forceSubmit, "address", address, "mobile", mobile, "role", role,
                "userId", userId);
    }

    public void unloadGoods(int waybillId, int carrierId, int quoteWay, double quotePrice, double freight,
                            String picSignBill, String picWeighBill, double weight, double volume,
                            String picUnloadPhoto, String token, int forceSubmit, String address,
                            Callback.CommonCallback<String> cb) {
        // Compared with loadGoods, this sends freight instead of expectedFreight, the sign bill
        // and unload photo, and leaves out mobile, role and userId.
        post("unloadGoods", cb, "waybillId", waybillId, "carrierId", carrierId, "quoteWay", quoteWay,
                "quotePrice", quotePrice, "freight", freight, "picSignBill", picSignBill,
                "picWeighBill", picWeighBill, "weight", weight, "volume", volume, "picUnloadPhoto", picUnloadPhoto,
                "token", token, "forceSubmit", forceSubmit, "address", address);
    }

    public void confirmGoods(String token, int waybillId, String code, Callback.CommonCallback<String> cb) {
        // code goes as a text field with the waybill id.
        post("confirmGoods", cb, "token", token, "waybillId", waybillId, "code", code);
    }

    public void getWaybillTrackList(int waybillId, String token, Callback.CommonCallback<String> cb) {
        // Reads back a waybill's track by waybill id, while reportLocation sends positions by
        // shipping note number.
        post("getWaybillTrackList", cb, "waybillId", waybillId, "token", token);
    }

    /** A position of the vehicle of a waybill on the road (LocationWorker), by its shipping note number. */
    public void reportLocation(String token, String shippingNoteNumber, double longitude, double latitude,
                               Callback.CommonCallback<String> cb) {
        // longitude is sent before latitude here, while GetGasStation sends latitude first; both
        // go through String.valueOf.
        post("reportLocation", cb, "token", token, "shippingNoteNumber", shippingNoteNumber,
                "longitude", longitude, "latitude", latitude);
    }

    // ---- wallet ----
    public void getWaybillWithDrawList(int pageIndex, int pageSize, String token, Callback.CommonCallback<String> cb) {
        // Paged like the other list requests: pageIndex, pageSize, then token.
        post("getWaybillWithDrawList", cb, "pageIndex", pageIndex, "pageSize", pageSize, "token", token);
    }

    /** Sends the ids of the selected waybills, comma separated. */
    public void tiXianWithWayBill(String token, List<WaybillItem> waybills, Callback.CommonCallback<String> cb) {
        // For example, selected items with ID 5 and 9 around an unselected 7 give 5,9; with none
        // selected, the field goes empty.
        StringBuilder ids = new StringBuilder();
        for (WaybillItem item : waybills) {
            if (item.selected) {
                // The separator is added only once ids holds something, so the text never starts
                // with a comma.
                ids.append(ids.length() == 0 ? "" : ",").append(item.ID);
            }
        }
        // post's String.valueOf turns the StringBuilder into its text.
        post("tiXianWithWayBill", cb, "token", token, "waybillIds", ids);
    }

    // ---- e-sign ----
    public void esignCreateDoc(String token, String waybillId, String time, String payMode, String goodsId,
                               String fromAddress, String toAddress, String price, String goodsName,
                               String weightVolume, String goodsDesc, String carrierName, String carrierMobile,
                               String plateNumber, String carrierIdcard, String partyBName, String partyBIdcard,
                               String partyBAddress, String signerName, String signerIdcard, String agentName,
                               String agentIdcard, String contactName, String contactMobile,
                               Callback.CommonCallback<String> cb) {
        // Every field here is a String, waybillId and goodsId included, whereas the later e-sign
        // steps take waybillId as an int.
        post("esignCreateDoc", cb, "token", token, "waybillId", waybillId, "time", time, "payMode", payMode,
                "goodsId", goodsId, "fromAddress", fromAddress, "toAddress", toAddress, "price", price,
                "goodsName", goodsName, "weightVolume", weightVolume, "goodsDesc", goodsDesc,
                "carrierName", carrierName, "carrierMobile", carrierMobile, "plateNumber", plateNumber,
                "carrierIdcard", carrierIdcard, "partyBName", partyBName, "partyBIdcard", partyBIdcard,
                "partyBAddress", partyBAddress, "signerName", signerName, "signerIdcard", signerIdcard,
                "agentName", agentName, "agentIdcard", agentIdcard, "contactName", contactName,
                "contactMobile", contactMobile);
    }

    public void esignGetDoc(String token, String docId, Callback.CommonCallback<String> cb) {
        post("esignGetDoc", cb, "token", token, "docId", docId);
    }

    public void esignCreateSignProcess(String token, int waybillId, String docId, Callback.CommonCallback<String> cb) {
        // waybillId is an int here while esignCreateDoc takes a String; both end up as the same
        // kind of text field.
        post("esignCreateSignProcess", cb, "token", token, "waybillId", waybillId, "docId", docId);
    }

    public void esignUserSignTaskPlatform(String token, int waybillId, String company,
                                          Callback.CommonCallback<String> cb) {
        // esignUserSignTask below sends the same three fields under a different name.
        post("esignUserSignTaskPlatform", cb, "token", token, "waybillId", waybillId, "company", company);
    }

    public void esignUserSignTask(String token, int waybillId, String company, Callback.CommonCallback<String> cb) {
        post("esignUserSignTask", cb, "token", token, "waybillId", waybillId, "company", company);
    }

    public void esignArchiveProcess(String token, String flowId, Callback.CommonCallback<String> cb) {
        // esignSignPdfView below sends the same token and flowId under a different name.
        post("esignArchiveProcess", cb, "token", token, "flowId", flowId);
    }

    public void esignSignPdfView(String token, String flowId, Callback.CommonCallback<String> cb) {
        post("esignSignPdfView", cb, "token", token, "flowId", flowId);
    }

    public void esignGetAccountId(String token, String mobile, Callback.CommonCallback<String> cb) {
        // mobile goes with the token as one more text field.
        post("esignGetAccountId", cb, "token", token, "mobile", mobile);
    }

    public void esignCreatePerson(String token, String mobile, String name, String idcard,
                                  Callback.CommonCallback<String> cb) {
        // mobile, name and idcard go as given, after the token.
        post("esignCreatePerson", cb, "token", token, "mobile", mobile, "name", name, "idcard", idcard);
    }

    public void esignSilentSign(String token, String accountId, Callback.CommonCallback<String> cb) {
        // accountId goes as given, the one field besides token.
        post("esignSilentSign", cb, "token", token, "accountId", accountId);
    }

    // ---- ratings and complaints ----
    public void pinJiaScore(String token, int waybillId, float speedScore, float completeScore, float mannerScore,
                            float satisfactionScore, String content, int userId, int ratedUserId,
                            Callback.CommonCallback<String> cb) {
        // The four scores are floats sent as text, e.g. 4.5f as 4.5; userId and ratedUserId go as
        // decimal text.
        post("pinJiaScore", cb, "token", token, "waybillId", waybillId, "speedScore", speedScore,
                "completeScore", completeScore, "mannerScore", mannerScore, "satisfactionScore", satisfactionScore,
                "content", content, "userId", userId, "ratedUserId", ratedUserId);
    }

    public void pinJiaAll(String token, String id, Callback.CommonCallback<String> cb) {
        // id is a String here, unlike the int ids of the other requests.
        post("pinJiaAll", cb, "token", token, "id", id);
    }

    public void touSu(String token, int waybillId, int userId, String mobile, int targetId, String type, String time,
                      String waybillNumber, String content, Callback.CommonCallback<String> cb) {
        // type and time are Strings sent unchanged; targetId and userId go as decimal text.
        post("touSu", cb, "token", token, "waybillId", waybillId, "userId", userId, "mobile", mobile,
                "targetId", targetId, "type", type, "time", time, "waybillNumber", waybillNumber, "content", content);
    }

    public void getTouSuList(String token, Callback.CommonCallback<String> cb) {
        // Sends only the token.
        post("getTouSuList", cb, "token", token);
    }

    // ---- fuel ----
    public void GetGasStation(String token, double latitude, double longitude, Callback.CommonCallback<String> cb) {
        // latitude is sent before longitude, the reverse of reportLocation.
        post("GetGasStation", cb, "token", token, "latitude", latitude, "longitude", longitude);
    }

    public void GetGasUpHistory(String token, int type, int pageIndex, int pageSize,
                                Callback.CommonCallback<String> cb) {
        // type goes as decimal text ahead of the paging fields.
        post("GetGasUpHistory", cb, "token", token, "type", type, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    public void CreateOrder(String token, int gasStationId, int gunNumber, int payType, int amount,
                            Callback.CommonCallback<String> cb) {
        // gasStationId, gunNumber, payType and amount are ints sent as decimal text.
        post("CreateOrder", cb, "token", token, "gasStationId", gasStationId, "gunNumber", gunNumber,
                "payType", payType, "amount", amount);
    }

    public void ZhiFu(String token, int orderId, String password, Callback.CommonCallback<String> cb) {
        post("ZhiFu", cb, "token", token, "orderId", orderId, "password", password);
    }
}
