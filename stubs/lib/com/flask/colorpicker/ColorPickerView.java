// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here: only
// the wheel types that the dialog builder takes.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
