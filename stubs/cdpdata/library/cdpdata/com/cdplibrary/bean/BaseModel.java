// Stand-in for the CDP identity SDK's BaseModel: a reply envelope with its data and message.
package library.cdpdata.com.cdplibrary.bean;

public class BaseModel<T> {

    public T data;
    public String msg;
}
