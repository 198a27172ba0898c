package com.midadex.edf.util;

import java.util.logging.Logger;

/**
 * The LoggerStopWatch is a StopWatch that reports section starts, section ends and the
 * final time table to a Logger. It records various sections of code,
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

public class LoggerStopWatch extends StopWatch {
  private Logger mLogger;

  public LoggerStopWatch(Logger logger) {
    mLogger = logger;
  }

  @Override
  public void start(String sectionName) {
    super.start(sectionName);
    mLogger.info(getCurrentSectionName());
  }

  @Override
  public void split(String sectionName) {
    // Logged before super.split, because the current section name changes once the new section is
    // added.
    mLogger.info("Done: " + getCurrentSectionName());
    super.split(sectionName);
    mLogger.info(getCurrentSectionName());
  }

  @Override
  public void stop() {
    // Logged before super.stop, since getCurrentSectionName throws once the watch is no longer
    // running.
    mLogger.info("Done: " + getCurrentSectionName());
    super.stop();
  }

  @Override
  public void print() {
    mLogger.info("Time Table");
    // Splits on the separator used to build the table, so each row becomes its own log record.
    for (String line : toString().split(LINE_SEPARATOR)) {
      mLogger.info(line);
    }
  }

}
