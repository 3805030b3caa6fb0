/*
 * Describes a circular hit area by its center, radius, display order, enabled flag and type index,
 * and tests whether a point lies strictly inside it. With center (0,0) and radius 5, the point
 * (3,4) is at distance 5, so it is not inside.
 */
package unnamed;

public class HitCircle {
    private int centerX;       // 圆心X
    private int centerY;       // 圆心Y
    private float radius;      // 半径
    private Integer sortOrder; // 显示顺序
    /**
     * False by default; the hit test does not read this flag, so callers must check it themselves.
     */
    private boolean enabled;   // 是否启用
    /**
     * Starts at -1 until setIndex is called, while sortOrder starts null, so code that unboxes
     * sortOrder must set it first.
     */
    private Integer index=-1;    //类型

    // Getter 和 Setter 方法
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 判断点是否在圆内
     * @param x 点的X坐标
     * @param y 点的Y坐标
     * @return 是否在圆内
     */
    public boolean isInsideRadius(int x, int y) {
        // 计算点与圆心的距离
        return Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)) < radius;
    }
}
