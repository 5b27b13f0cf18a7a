// Stand-in for ImagePicker's ImagePicker: the result code and extra of a pick, as its callers read them.
package com.lzy.imagepicker;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private ImagePicker() {
    }
}
