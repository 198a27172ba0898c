package com.midadex.edf.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * The StopWatch is simply a convenience class that records various sections of code,
 * the amount of time spent in each section, and the percentage of the total execution time.<br>
 * <br>
 * Sections are started, optionally split into new sections, and then stopped which then allows you to print
 * all sections recorded. The sections are printed in chronological order of when they were started and
 * formatted in a table:
 * 
 * <pre>
 * |        One | 00:00:15:130 |      85.53% |
 * |        Two | 00:00:02:230 |      14.47% |
 * | Total Time | 00:00:17:360 |     100.00% |
 * </pre>
 *
 */
public class StopWatch {

    private static enum State {
        READY, RUNNING, STOPPED
    };

    /**
     * mTimes holds one entry per section start plus the stop time. Once stopped, it has exactly
     * one more element than mSections.
     */
    private List<String> mSections;
    private List<Long> mTimes;

    private State mPhase;

    /**
     * Add a new section to the StopWatch internal state, which records a section name
     * and the time it was started.
     *
     * @param sectionName name of section
     */
    private void addSection(String sectionName) {
        mSections.add(sectionName);
        mTimes.add(System.currentTimeMillis());
    }

    /**
     * Initialize the StopWatch in a 'ready' state
     */
    public StopWatch() {
        reset();
    }

    /**
     * Start the StopWatch with section label name for first section<br>
     * <br>
     * Can only be called if in 'ready' state after the StopWatch is initialized or reset, and once started,
     * StopWatch objects cannot be started until they are reset.
     *
     * @param sectionName name of first section
     */
    public void start(String sectionName) {
        if (mPhase != State.READY) {
            throw new IllegalStateException("Cannot start when StopWatch is unitialized or already running.");
        }
        mPhase = State.RUNNING;
        addSection(sectionName);
    }

    /**
     * Add a new StopWatch section start. All sections are listed in the printout in chronological
     * order by when they were added with splits or with start.
     *
     * @param sectionName name of new section
     */
    public void split(String sectionName) {
        if (mPhase != State.RUNNING) {
            throw new IllegalStateException("Cannot split when StopWatch is not running.");
        }
        addSection(sectionName);
    }

    /**
     * Stop the StopWatch and record its total run time. StopWatch objects can only be stopped when in a 'running'
     * state, and once stopped you must reset them to make them usable.
     */
    public void stop() {
        if (mPhase != State.RUNNING) {
            throw new IllegalStateException("Cannot stop when StopWatch is not running.");
        }
        mTimes.add(System.currentTimeMillis());
        mPhase = State.STOPPED;
    }

    /**
     * Reset a StopWatch to its original 'ready' state, while loosing any previously recorded section times.
     * This method should be called in order to make a stopped StopWatch usable again, or to clear the current
     * recorded split times.
     */
    public void reset() {
        mSections = new ArrayList<String>();
        mTimes = new ArrayList<Long>();
        mPhase = State.READY;
    }

    /**
     * Return the most recent section name that was started.
     *
     * @return most recent section name
     */
    public String getCurrentSectionName() {
        // Works only while running. After stop it throws even though sections are recorded, which
        // is why LoggerStopWatch reads the name before calling super.stop.
        if (mSections.size() == 0 || mPhase != State.RUNNING) {
            throw new IllegalStateException("No current section name exists in the StopWatch");
        }
        return mSections.get(mSections.size() - 1);
    }

    /**
     * Print out a formatted list of the recorded track sections, as well as the time spent
     * in each section and the percentage of the total execution time, in chronological order.
     */
    public void print() {
        System.out.println("Time Table\n" + toString());
    }

    protected static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public String toString() {
        if (mPhase != State.STOPPED) {
            return "Current state: " + mPhase.name();
        }
        // Spans the first start to the stop time. Splits do not change it.
        long totalTime = mTimes.get(mTimes.size() - 1) - mTimes.get(0);
        // A zero total would divide every percentage by zero, so no table is produced.
        if (totalTime == 0) {
            return "Current state: " + mPhase.name() + " Total time = 0";
        }
        final String TOTAL_TIME_STRING = "Total Time";
        int maxSectionNameLength = TOTAL_TIME_STRING.length();
        for (String section : mSections) {
            if (section.length() > maxSectionNameLength) {
                maxSectionNameLength = section.length();
            }
        }
        // Names are right-aligned to the widest name, including "Total Time". The time column
        // formats the instant built by printableMillis as hours, minutes, seconds and
        // milliseconds.
        final String FORMAT = "| %1$" + maxSectionNameLength + "s | %2$tH:%2$tM:%2$tS:%2$tL | %3$10.2f%% |" +
                LINE_SEPARATOR;
        StringBuilder table = new StringBuilder();
        Iterator<Long> timeIter = mTimes.iterator();
        // The first time starts the first section. Each later time ends the previous section, the
        // last one being the stop time.
        long prevTime = timeIter.next();
        for (String section : mSections) {
            long curTime = timeIter.next();
            long sectionLength = curTime - prevTime;
            // Example: 1500 ms of a 6000 ms total prints 25.00%.
            double percentOfTotal = sectionLength * 100.0 / totalTime;
            table.append(String.format(FORMAT, section, printableMillis(sectionLength), percentOfTotal));
            prevTime = curTime;
        }
        table.append(String.format(FORMAT, TOTAL_TIME_STRING, printableMillis(totalTime), 100.0));
        return table.toString();
    }

    /**
     * Adds the duration to local midnight of a fixed calendar day, so the %t fields print only its
     * time of day. Example: 62005 ms prints 00:01:02:005.
     */
    private long printableMillis(long elapsedMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(0, 0, 0, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long millisAtZero = calendar.getTimeInMillis();
        return millisAtZero + elapsedMillis;
    }
}
