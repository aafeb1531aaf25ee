/*
 * Draws a fixed array of strings as orange 20-point text, one per row, on a black panel pinned to
 * 600x400.
 */
package com.selsalor.karaoke.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class TextPanel
	extends	JPanel
{
	private String[] lines;
	
	private static Font kFont = new Font("Default", Font.PLAIN, 20);

	public TextPanel(String[] lines)
	{
		this.lines = lines;
		
		setBackground(Color.BLACK);
	    
		init();
	}

	private void init()
	{
		Dimension size = new Dimension(600, 400);

		setPreferredSize(size);
	    setMinimumSize(size);
	    setMaximumSize(size);
	    setSize(size);
		setLayout(null);
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
	
		Graphics2D g2d = (Graphics2D)g;
		
		g2d.setFont(kFont);

		g2d.setColor(Color.ORANGE);
		
		final int x = 20;
		int y = 25;
		
		// Baselines start at y=25 and step 25 px, so line i is drawn at 25+25i. The 16th line
		// (i=15) lands at y=400, the panel's bottom edge, and later lines fall outside it.
		for(int i=0; i<lines.length; i++)
		{
			String s = lines[i];

			g2d.drawString(s, x, y);

			y += 25;
		}
	}
}
