/*
 * Wraps a PersonNode with four links to other PedigreeNodes (parent, child, sibling, spouse), all
 * null when constructed. Each setter changes only its own field, so a caller linking two nodes
 * must set both directions itself if it needs them.
 */
package com.zaldavan.geno;

public class PedigreeNode {
    PersonNode person;
    PedigreeNode parent;
    PedigreeNode child;
    PedigreeNode sibling;
    PedigreeNode spouse;

    PedigreeNode(PersonNode person) {
        this.person = person;
        this.parent = null;
        this.child = null;
        this.sibling = null;
        this.spouse = null;
    }

    public PersonNode getPerson() {
        return person;
    }

    public void setPerson(PersonNode person) {
        this.person = person;
    }

    public PedigreeNode getParent() {
        return parent;
    }

    public void setParent(PedigreeNode parent) {
        this.parent = parent;
    }

    public PedigreeNode getChild() {
        return child;
    }

    public void setChild(PedigreeNode child) {
        this.child = child;
    }

    public PedigreeNode getSibling() {
        return sibling;
    }

    public void setSibling(PedigreeNode sibling) {
        this.sibling = sibling;
    }

    public PedigreeNode getSpouse() {
        return spouse;
    }

    public void setSpouse(PedigreeNode spouse) {
        this.spouse = spouse;
    }
}
