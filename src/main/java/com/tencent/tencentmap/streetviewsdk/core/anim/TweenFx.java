/*
 * Static easing curves that map elapsed time t over duration d to a value that starts at b and
 * moves by c. The shapes are linear, quadratic to quintic, sine, exponential, circular and
 * overshooting back curves. Nothing clamps t, so times past d extrapolate. A d of zero yields
 * Infinity or NaN from float division rather than an exception. TIPModel uses easeOutQuad for its
 * move and easeInQuartic for its fade.
 */
package com.tencent.tencentmap.streetviewsdk.core.anim;

public class TweenFx {

    /**
     * Dips below b first, since 21*ratio-20 stays negative until ratio reaches 20/21. At ratio 1
     * it returns exactly b + c.
     */
    public static double easeInBack(long t, float b, float c, long d) {
        float ratio = (float) t / d;
        return (ratio * 21 - 20) * (ratio * c * ratio) + b;
    }

    /**
     * @param t - current time in milliseconds since animation started
     * @param b - start value of interpolation
     * @param c - amount to interpolate
     * @param d - animation duration
     * @return tweened value (between b and b + c)
     */
    public static double linear(long t, float b, float c, long d) {
        return c * t / d + b;
    }

    /**
     * For t above d, 1 - ratio*ratio turns negative and Math.sqrt returns NaN.
     */
    public static double easeInCirc(long t, float b, float c, long d) {
        float ratio = (float) t / d;
        return -c * (Math.sqrt(1 - ratio * ratio) - 1) + b;
    }

    public static double easeInCubic(long t, float b, float c, long d) {
        return c * Math.pow((float) t / d, 3) + b;
    }

    /**
     * The ends are not exact: t = 0 gives b + c/1024, not b.
     */
    public static double easeInExpo(long t, float b, float c, long d) {
        return c * Math.pow(2, 10 * ((float) t / d - 1)) + b;

    }

    /**
     * s sets the overshoot, and each half of d covers c/2. Java evaluates left to right, so (ratio
     * -= 2) runs before the other factors read ratio, and every factor sees the shifted value. At
     * t = d that value is 0 and the result is b + c.
     */
    public static double easeInOutBack(long t, float b, float c, long d) {
        // overshoot
        float s = (float) (2 * 1.525);
        float ratio = (float) t / (d / 2.0f);
        if (ratio < 1)
            return (ratio * (s + 1) - s) * (ratio * ratio) * (c / 2) + b;
        return (((ratio -= 2) * (s + 1) + s) * (ratio * ratio) + 2) * (c / 2) + b;
    }

    /**
     * At t = d the shifted ratio is 0, giving c/2*(1+1) + b = b + c.
     */
    public static double easeInOutCirc(long t, float b, float c, long d) {
        float ratio = (float) t / (d / 2.0f);
        if (ratio < 1)
            return -c / 2 * (Math.sqrt(1 - ratio * ratio) - 1) + b;
        return c / 2 * (Math.sqrt(1 - (ratio -= 2) * ratio) + 1) + b;
    }

    public static double easeInOutCubic(long t, float b, float c, long d) {
        float ratio = (float) t / (d / 2.0f);
        if (ratio < 1) return c / 2 * Math.pow(ratio, 3) + b;
        return c / 2 * (Math.pow((ratio - 2), 3) + 2) + b;
    }

    public static double easeInOutQuad(long t, float b, float c, long d) {
        float ratio = t / (d / 2.0f);
        if (ratio < 1)
            return ratio * (c / 2 * ratio) + b;
        // At ratio 1 this gives (0*-2-1)*(-c/2) = c/2, matching the first branch. At ratio 2 it
        // gives (-1-1)*(-c/2) = c.
        return ((ratio - 1) * (ratio - 3) - 1) * (-c / 2) + b;
    }

    public static double easeInOutQuartic(long t, float b, float c, long d) {
        float ratio = (float) t / (d / 2.0f);
        if (ratio < 1) return c / 2 * ratio * ratio * ratio * ratio + b;
        return -c / 2 * ((ratio -= 2) * ratio * ratio * ratio - 2) + b;
    }

    public static double easeInOutQuintic(long t, float b,
                                          float c, long d) {
        float ratio = (float) t / (d / 2.0f);
        if (ratio < 1) return c / 2 * ratio * ratio * ratio * ratio * ratio + b;
        return c / 2 * ((ratio -= 2) * ratio * ratio * ratio * ratio + 2) + b;
    }

    public static double easeInOutSine(long t, float b, float c, long d) {
        // Uses double division; t = d gives cos(pi) = -1, so the result is b + c.
        return -c / 2 * (Math.cos(Math.PI * t / d) - 1) + b;
    }

    public static double easeInQuad(long t, float b,
                                    float c, long d) {
        float ratio = (float) t / d;
        return c * ratio * ratio + b;
    }

    public static double easeInQuartic(long t, float b,
                                       float c, long d) {
        float ratio = (float) t / d;
        // TIPModel's fade uses this curve; at half time it returns b + c/16.
        return c * ratio * ratio * ratio * ratio + b;
    }

    public static double easeInQuintic(long t, float b,
                                       float c, long d) {
        float ratio = (float) t / d;
        return c * ratio * ratio * ratio * ratio * ratio + b;
    }

    public static double easeInSine(long t, float b,
                                    float c, long d) {
        return c * (1 - Math.cos((float) t / d * (Math.PI / 2))) + b;
    }

    // EASE OUT
    public static double easeOutBack(long t, float b,
                                     float c, long d) {
        float ratio = (float) t / d - 1;
        // At t = 0 ratio is -1 and the bracket is -21 + 20 + 1 = 0, giving b. Values overshoot b +
        // c before returning to it at t = d.
        return c * (ratio * ratio * (21 * ratio + 20) + 1) + b;
    }

    public static double easeOutCirc(long t, float b,
                                     float c, long d) {
        float ratio = (float) t / d - 1;
        return c * Math.sqrt(1 - ratio * ratio) + b;
    }

    public static double easeOutCubic(long t, float b,
                                      float c, long d) {
        return c * (Math.pow((float) t / d - 1, 3) + 1) + b;
    }

    public static double easeOutExpo(long t, float b,
                                     float c, long d) {
        // t = d gives b + c*(1 - 1/1024), just short of b + c.
        return c * (-Math.pow(2, -10f * t / d) + 1) + b;
    }

    public static double easeOutQuad(long t, float b,
                                     float c, long d) {
        // TIPModel's move uses this curve; at half time -c*0.5*(-1.5) gives b + 0.75c.
        float ratio = (float) t / d;
        return -c * ratio * (ratio - 2) + b;
    }

    public static double easeOutQuartic(long t, float b,
                                        float c, long d) {
        float ratio = (float) t / d - 1;
        return -c * (ratio * ratio * ratio * ratio - 1) + b;
    }

    public static double easeOutQuintic(long t, float b,
                                        float c, long d) {
        float ratio = (float) t / d - 1;
        return c * (ratio * ratio * ratio * ratio * ratio + 1) + b;
    }

    public static double easeOutSine(long t, float b,
                                     float c, long d) {
        return c * Math.sin((float) t / d * (Math.PI / 2)) + b;
    }

}
