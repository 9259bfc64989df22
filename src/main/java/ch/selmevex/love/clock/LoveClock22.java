package ch.selmevex.love.clock;

/**
 * Widget provider of the 2x2 love clock, named by the manifest's receiver and AlarmBroadcastReceiver;
 * all behaviour lives in LoveClockWidgetProvider.
 */
public class LoveClock22 extends LoveClockWidgetProvider {
}
