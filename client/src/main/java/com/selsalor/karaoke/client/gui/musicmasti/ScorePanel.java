/*
 * Draws a black panel with one centred line per team score, in the map's key order, from the map
 * given to setTeamScores. Before drawing, paintComponent scans the scores for the highest and
 * lowest, then picks each line's font and colour by where its score falls.
 */
package com.selsalor.karaoke.client.gui.musicmasti;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Collection;
import java.util.TreeMap;

public class ScorePanel extends javax.swing.JPanel {

    private TreeMap<String,Integer>     teamScores;
    private static Font                 FONT_SMALL = new Font("Default", Font.PLAIN, 20);
    private static Font                 FONT_MEDIUM = new Font("Default", Font.PLAIN, 22);
    private static Font                 FONT_LARGE = new Font("Default", Font.PLAIN, 24);
    /**
     * Each starts at the opposite extreme so the first score seen replaces both.
     */
    private int                         highestScore = Integer.MIN_VALUE, lowestScore = Integer.MAX_VALUE;
    private boolean                     lastRound = false;

    public ScorePanel (boolean lastRound) {
        this.lastRound = lastRound;
    }

    /**
     * The map is held by reference and must be set before the first paint, since paintComponent
     * reads it without a null check.
     */
    public void setTeamScores (TreeMap<String,Integer> map) {
        this.teamScores = map;
    }

    public void paintComponent (Graphics g)
	{
        super.paintComponent(g);
        setBackground(Color.BLACK);
        Graphics2D g2d = (Graphics2D)g;
        Font f = FONT_LARGE;
        g2d.setFont (f);
        g2d.setBackground(Color.BLACK);
        g2d.setColor(Color.GREEN);

        int w = this.getWidth();
        int y=40;

        // Highest is tested first, so if all teams tie, every line is drawn large and, on the last
        // round, every line is marked as winning.
        findHighestAndLowestScores();
        for (String key : teamScores.keySet()) {
            int score = teamScores.get(key);
            String s = key + " : " + score;
            // Lowest score is drawn small and dark, highest large and bright
            if (score == highestScore) {
                f = FONT_LARGE;
                g2d.setFont(f);
                g2d.setColor(Color.ORANGE.brighter());
                if (lastRound) {
                    s = s + " wins!!!";
                }
            } else if (score == lowestScore) {
                f = FONT_SMALL;
                g2d.setFont(f);
                g2d.setColor(Color.ORANGE.darker());
            } else {
                f = FONT_MEDIUM;
                g2d.setFont(f);
                g2d.setColor(Color.ORANGE);
            }

            int sw = g2d.getFontMetrics().stringWidth(s);
            // Centres the line: a width of 400 and a text width of 100 give x = 150.
            g2d.drawString(s, (w-sw)/2, y);
            // A 24-point line moves the next baseline down by 39.
            y=y+f.getSize()+15;
        }
    }

    private void findHighestAndLowestScores () {
        Collection<Integer> scores = teamScores.values();
        for (int s : scores) {
            if (s < lowestScore) {
                lowestScore = s;
            }
            if (s > highestScore) {
                highestScore = s;
            }
        }
    }

}
