// Stand-in for the CDP identity SDK's CheckUserModel: the products an app key may use.
package library.cdpdata.com.cdplibrary.bean;

import java.util.List;

public class CheckUserModel {

    public List<String> interfaceProductOne;
    public List<String> interfaceProductTwo;
}
