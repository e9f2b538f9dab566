/*
 * Builds a named tree in which each node holds an optional string value, a list of attributes and
 * a list of children. The two-argument constructor sets the parent and also adds the node to that
 * parent's children, so a tree built top-down is linked both ways, while setParent alone does not
 * touch the parent's list. Lookups by name scan in insertion order and return the first match, or
 * null if none matches.
 */
package com.ibm.license.mgmt.util;

import java.util.ArrayList;
import java.util.Iterator;

public class InfoUnit
{
    public String name;

    public String value;

    public ArrayList<InfoAttribute> attribs;

    public InfoUnit parent;

    /**
     * Stays null until the first addChild, so getChildren returns null for a node with no
     * children.
     */
    public ArrayList<InfoUnit> kids = null;

    public InfoUnit getParent()
    {
        return parent;
    }

    public void setParent(InfoUnit parent)
    {
        this.parent = parent;
    }

    public void addChild(InfoUnit kid)
    {
        if (kids == null)
        {
            kids = new ArrayList<InfoUnit>();
        }
        kids.add(kid);
    }

    public ArrayList<InfoUnit> getChildren()
    {
        return kids;
    }

    public InfoUnit getChild(String name)
    {
        InfoUnit kid = null;
        // The loop stops at the first match, so with duplicate names the earliest added child is
        // returned.
        for (int i = 0; kid == null && kids != null && i < kids.size(); i++)
        {
            InfoUnit test = kids.get(i);
            if (name.equals(test.name))
            {
                kid = test;
            }
        }
        return kid;
    }

    public void setValue(String v)
    {
        value = v;
    }

    public String getValue()
    {
        return value;
    }

    public InfoUnit(String name)
    {
        this.name = name;
        parent = null;
        attribs = new ArrayList<InfoAttribute>();
    }

    public InfoUnit(String name, InfoUnit _parent)
    {
        this.name = name;
        parent = _parent;
        if (parent != null)
        {
            parent.addChild(this);
        }
        attribs = new ArrayList<InfoAttribute>();
    }

    public boolean hasAttribute(String attr)
    {
        boolean has = false;
        Iterator<InfoAttribute> it = attribs.iterator();
        while (!has && it.hasNext())
        {
            if (it.next().getName().equals(attr))
            {
                has = true;
            }
        }
        return has;
    }

    public InfoAttribute getAttribute(String attr)
    {
        InfoAttribute match = null;
        for (int i = 0; i < attribs.size() && match == null; i++)
        {
            InfoAttribute atI = attribs.get(i);
            if (attr.equals(atI.name))
            {
                match = atI;
            }
        }
        return match;
    }

    public void addAttribute(InfoAttribute attr)
    {
        // Names are not checked for duplicates, and lookups find only the first attribute with a
        // given name.
        attribs.add(attr);
    }
}
