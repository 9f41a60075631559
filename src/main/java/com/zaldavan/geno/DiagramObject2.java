/*
 * Holds the data shared by drawable diagram items: a kind code, two spouse ids, a style code, a
 * text, a selection state, an object id and the two endpoints (x1,y1)-(x2,y2). The constructor and
 * setText store a fresh copy of the text, so a null text throws NullPointerException. The
 * coordinates start at zero and are left to subclasses such as SpouseLine to fill in.
 */
package com.zaldavan.geno;

public class DiagramObject2 {
    int kind;
    int spouse1Id;
    int spouse2Id;
    int style;
    String text;
    int selected; // 0: not selected, 1: selected, 2: selected and to be moved
    int objectId;
    int x1;
    int y1;
    int x2;
    int y2;

    DiagramObject2(int kind, int spouse1Id, int spouse2Id, int style, String text, int id) {
        this.kind = kind;
        this.spouse1Id = spouse1Id;
        this.spouse2Id = spouse2Id;
        this.style = style;
        this.text = new String(text);
        this.objectId = id;
        // Every object starts unselected; SpouseLine also uses state 99 besides the values listed
        // on the field.
        this.selected = 0;

        this.x1 = 0;
        this.y1 = 0;
        this.x2 = 0;
        this.y2 = 0;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = new String(text);
    }

    public int getState() {
        return selected;
    }

    public void setState(int s) {
        this.selected = s;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public void setX2(int x2) {
        this.x2 = x2;
    }

    public void setY2(int y2) {
        this.y2 = y2;
    }
}
