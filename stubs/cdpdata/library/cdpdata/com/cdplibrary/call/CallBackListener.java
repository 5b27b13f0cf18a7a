// Stand-in for the CDP identity SDK's CallBackListener: the answer of a call, on the main thread.
package library.cdpdata.com.cdplibrary.call;

public interface CallBackListener {

    void onSuccess(String json);

    void onFailure(String error);
}
