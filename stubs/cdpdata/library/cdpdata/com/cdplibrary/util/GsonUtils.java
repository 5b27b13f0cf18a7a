// Stand-in for the CDP identity SDK's GsonUtils: reads a reply into a BaseModel of the given data class.
package library.cdpdata.com.cdplibrary.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import library.cdpdata.com.cdplibrary.bean.BaseModel;

public class GsonUtils {

    private static final GsonUtils INSTANCE = new GsonUtils();

    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return INSTANCE;
    }

    /** Null when json is not such a reply. */
    public <T> BaseModel<T> fromJson(String json, Class<T> dataClass) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(BaseModel.class, dataClass).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
