// Stand-in for the contrarywind WheelView (library not served): only its divider styles are used, as a picker setting.
package com.contrarywind.view;

public class WheelView {
    public enum DividerType { FILL, WRAP, CIRCLE }
}
