package com.selsalor.karaoke.client.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Shows an image loaded from the class path by name, sized to it.
 */
public class ImagePanel extends JPanel {

    private final ImageIcon image;

    public ImagePanel(String name) {
        image = new ImageIcon(getClass().getClassLoader().getResource(name));
        Dimension size = new Dimension(image.getIconWidth(), image.getIconHeight());
        setPreferredSize(size);
        setSize(size);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        image.paintIcon(this, g, 0, 0);
    }
}
