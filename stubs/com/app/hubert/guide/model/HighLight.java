// Stand-in for NewbieGuide's HighLight (library not served): the shape cut out of the guide's dimmed layer.
package com.app.hubert.guide.model;

public interface HighLight {
    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
