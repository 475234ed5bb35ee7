/*
 * A plain data holder with public fields and no logic. positionType decides whether the
 * percentX/percentY pair or the left/top pair is meaningful. A new instance starts with Left
 * alignment and Percent positioning.
 */
package com.valnorix.higirl.widget.views;

/**
 * One tag marker on a picture: its text, what kind of point it marks, which way the label
 * points, and where it sits (left/top in pixels, or percentX/percentY of the picture).
 */
public class TagInfo {

    public enum TagType {
        /** a brand */
        Brand,
        /** a point the user placed */
        CustomPoint,
        /** a point placed by the platform */
        OfficalPoint
    }

    /** Side of the point the label extends to. */
    public enum Alignment {
        Left, Right
    }

    /** How the position is given. */
    public enum PositionType {
        /** percentX / percentY of the picture */
        Percent,
        /** left / top in pixels */
        CustomPoint
    }

    public long id;
    public String tagName;
    public TagType tagType;
    public Alignment alignment = Alignment.Left;
    public PositionType positionType = PositionType.Percent;
    public float percentX;
    public float percentY;
    /**
     * Pixel position, meaningful only when positionType is CustomPoint. Both pairs exist side by
     * side, so the unused pair keeps whatever was last assigned.
     */
    public int left;
    public int top;
}
