package ch.selmevex.love.clock;

/**
 * Widget provider of the square love clock. Written anew from its callers (the manifest's receiver
 * and AlarmBroadcastReceiver); all behaviour lives in LoveClockWidgetProvider.
 */
public class LoveClockSquare extends LoveClockWidgetProvider {
}
