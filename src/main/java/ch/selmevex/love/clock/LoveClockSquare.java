package ch.selmevex.love.clock;

/**
 * Widget provider of the square love clock, named by the manifest's receiver and
 * AlarmBroadcastReceiver; all behaviour lives in LoveClockWidgetProvider.
 */
public class LoveClockSquare extends LoveClockWidgetProvider {
}
