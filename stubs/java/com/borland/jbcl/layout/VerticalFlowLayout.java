/*
 * Stand-in for the Borland JBCL VerticalFlowLayout (the library is not served): lays the components
 * out top to bottom, each at its preferred height and stretched to the container's width.
 */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {

    private int vgap = 5;

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int w = 0, h = 0;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h += d.height + vgap;
        }
        return new Dimension(w + in.left + in.right, h + vgap + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int y = in.top + vgap;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            int h = c.getPreferredSize().height;
            c.setBounds(in.left, y, width, h);
            y += h + vgap;
        }
    }
}
