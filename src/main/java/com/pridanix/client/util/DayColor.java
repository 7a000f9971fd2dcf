/*
 * Holds the shared colors for a day-night tint and blends them into a caller's Color. init can
 * overwrite the eight color constants in place from an environment XML element, so later calls to
 * calculateAmbientColor, applyWaveColor and applyWarningColor use the loaded values. Without init,
 * the values coded here apply.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class DayColor {

    /**
     * Minutes in a quarter of the day, so minuteOfTheDay / SIX_HOURS runs from 0 to 4 over 1440
     * minutes.
     */
    static final float SIX_HOURS = 360;
    static final Color NIGHT = new Color(0f, 0f, .3f, .3f);
    static final Color MIDNIGHT = new Color(0f, 0f, .2f, .2f);
    static final Color MORNING = new Color(.4f, .071f, .2f, .9f);
    static final Color NOON = new Color(.1f, .1f, .1f, 1);
    static final Color AFTERNOON = new Color(.25f, .126f, .3f, .9f);
    static final Color EVENING = new Color(.5f, 0f, .1f, .7f);

    static final Color WAVE = new Color(0f, .3f, .6f, .5f);

    static final Color WARNING = new Color(.5f, .2f, .2f, .5f);

    public static void init(XmlReader.Element gameXML) {
        XmlReader.Element environment = gameXML.getChildByName("environment");

        Array<XmlReader.Element> colorsEl = environment.getChildrenByName("color");

        for (XmlReader.Element colorEl : colorsEl) {

            Color color = null;

            String on = colorEl.getAttribute("on");

            if ("NIGHT".equalsIgnoreCase(on)) {
                color = NIGHT;
            } else if ("MIDNIGHT".equalsIgnoreCase(on)) {
                color = MIDNIGHT;
            } else if ("MORNING".equalsIgnoreCase(on)) {
                color = MORNING;
            } else if ("NOON".equalsIgnoreCase(on)) {
                color = NOON;
            } else if ("AFTERNOON".equalsIgnoreCase(on)) {
                color = AFTERNOON;
            } else if ("EVENING".equalsIgnoreCase(on)) {
                color = EVENING;
            } else if ("WAVE".equalsIgnoreCase(on)) {
                color = WAVE;
            } else if ("WARNING".equalsIgnoreCase(on)) {
                color = WARNING;
            }

            if (color != null) {
                parseColor(color, colorEl.getText()); // 0 1 0 0.7
            }
        }
    }

    private static void parseColor(Color color, String value) {

        if (value != null) {
            try {
                // Text must hold at least four numbers split by single spaces, in r g b a order,
                // and extra values are ignored. Fewer values or a non-number throw
                // IllegalStateException wrapping the cause.
                String[] values = value.split(" ");

                color.set(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));

            } catch (Throwable e) {
                throw new IllegalStateException("Unable to parse color: " + value, e);
            }
        }
    }

    public static void calculateAmbientColor(Color ambientColor, int minuteOfTheDay) {
        Color colorA;
        Color colorB;
        float blend;

        // Segments by quarter: below .8 (minute 288), 1 (360), 2 (720), 3 (1080) and 3.2 (1152),
        // then the rest up to 4. Each blend is rescaled to run 0 to 1 across its segment, e.g.
        // minute 300 gives quarter .833 and blend .033*5 = .167 toward MORNING.
        float quarter = minuteOfTheDay / SIX_HOURS;

        if (quarter < .8f) {
            colorA = NIGHT;
            colorB = MIDNIGHT;
            blend = quarter * 1.25f;
        } else if (quarter < 1f) {
            colorA = MIDNIGHT;
            colorB = MORNING;
            blend = (quarter - .8f) * 5;
        } else if (quarter < 2f) {
            colorA = MORNING;
            colorB = NOON;
            blend = (quarter - 1f);
        } else if (quarter < 3f) {
            colorA = NOON;
            colorB = AFTERNOON;
            blend = (quarter - 2f);
        } else if (quarter < 3.2f) {
            colorA = AFTERNOON;
            colorB = EVENING;
            blend = (quarter - 3f) * 5;
        } else {
            colorA = EVENING;
            colorB = NIGHT;
            blend = (quarter - 3.2f) * 1.25f;
        }

        // With the default colors, minute 900 gives quarter 2.5 and blend .5, so r = .1*.5 +
        // .25*.5 = .175.
        ambientColor.r = colorA.r * (1 - blend) + colorB.r * blend;
        ambientColor.g = colorA.g * (1 - blend) + colorB.g * blend;
        ambientColor.b = colorA.b * (1 - blend) + colorB.b * blend;
        ambientColor.a = colorA.a * (1 - blend) + colorB.a * blend;
    }

    public static void applyWaveColor(Color color, float time) {

        color.r = color.r * (1 - time) + WAVE.r * time;
        color.g = color.g * (1 - time) + WAVE.g * time;
        color.b = color.b * (1 - time) + WAVE.b * time;
    }

    public static void applyWarningColor(Color color, float time) {

        color.r = color.r * (1 - time) + WARNING.r * time;
        color.g = color.g * (1 - time) + WARNING.g * time;
        color.b = color.b * (1 - time) + WARNING.b * time;
        // Alpha is scaled, not mixed toward WARNING.a: a*(1 - t) + a*WARNING.a*t, so with WARNING
        // alpha .5 and time 1 the alpha halves.
        color.a = color.a * (1 - time) + color.a * WARNING.a * time;
    }

}
