package com.midadex.edf.adapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/*  
 *  This class and it's helpers handle reading and writing in the Forge binary
 *  format. The Forge type supports logging via java.util.logging.
 *  
 *  A reading thread handles reads from the input stream of the handler.
 *  
 *  A writing thread handles writes to the output stream of the handler.
 *  
 *  A separate thread handles receiving signals via a file.
 *  
 *  The threads send messages between each other to organize reading and writing
 *  of records and log messages, as well as tracking of completion percent.
 */
class ForgeFormatAdapterHandler extends AdapterHandler {
    
    static Logger log = Logger.getLogger("ForgeFormatAdapterHandler");

    public static final String FORMAT="Forge";

    /** buffered up log records that are sent to the manipulator component */
    private Vector<LogRecord> logRecords = new Vector<LogRecord>();
    /** queue from main thread (eg manip) to writing thread */
    private BlockingQueue<MessageToCForge> writeQueue = 
        new SynchronousQueue<MessageToCForge>();
    /** queue from reading thread to get result on main thread (eg manip) */
    private BlockingQueue<MessageFromCForge> readQueue =
            new SynchronousQueue<MessageFromCForge>();

    private WriterThread writerThread = null;
    private SignalThread signalThread = null;
    private ReaderThread readerThread = null;

    private OutputStream outStream = null;
    private InputStream  inStream  = null;
    private BinaryFormatInputStream binaryInput = null;
    private Formatter formatter = null;
    private String inputDirectory = null;
    private String stateDirectory = null;
    private String tmpDirectory = null;
    private String name = null;

    /** Total number of records that this adapter will write. If this is set,
     * percent complete is set automatically.
     */
    private long totalNumberOfRecordsToEmit = -1;

    /** Number of records that have been sent to the flow.
     */
    private long numberOfRecordsEmitted = 0;

    /** Percent complete. Not used if totalNumberOfRecordsToEmit is used.
     */
    private double percentComplete = -1.0;

    /** Contains source numbers that have reached the end of the record input.
     */
    protected Set<Integer> endOfRecordInput = new HashSet<Integer>();

    /** Maps source numbers to each source's percent complete.
     */
    protected Map<Integer, Double> sourcePercentComplete =
        new HashMap<Integer, Double>();

    /** Maps names to sources.
     */
    protected Map<String, Integer> nameToSource = new HashMap<String, Integer>();

    /** Number of inputs for record component in open scope block.
     */
    protected int numInputs = 0;

    public ForgeFormatAdapterHandler(OutputStream outStream, 
                                     InputStream inStream, 
                                     Formatter formatter) {

        this.outStream = outStream;
        this.inStream = inStream;
        this.formatter = formatter;
    }

    /*
     * Write "start" message to the forge adapter and reads in details about
     * where to find directories and records.
     * Then it starts up the writer, reader and signal threads that allow
     * for concurrent communication.
     */
    void start() throws AdapterException {
        try {
            // A single zero byte is the start message. The flush matters because the peer must see
            // it before it sends the setup strings read below.
            byte[] b = new byte[1];
            b[0] = 0;
            outStream.write(b);
            outStream.flush();

            // These fields must be read in the order the peer writes them: signal file, input,
            // state and tmp directories, name, the input count, then one name per input.
            binaryInput = new BinaryFormatInputStream(inStream);

            String signalFileStr = binaryInput.readString();

            inputDirectory = binaryInput.readString();
            stateDirectory = binaryInput.readString();
            tmpDirectory   = binaryInput.readString();
            name           = binaryInput.readString();
            numInputs      = binaryInput.readInt();
            // A source's index is its position in this list. A repeated name maps to its last
            // index. Every source starts at 0 percent, so getPercentComplete(int) never finds a
            // missing entry.
            for (int i = 0; i < numInputs; i++) {
                nameToSource.put(binaryInput.readString(), i);
                sourcePercentComplete.put(i, 0.0);
            }

            // All three are daemon threads, so they never keep the JVM alive on their own.
            signalThread = new SignalThread(signalFileStr);
            signalThread.setDaemon(true);
            signalThread.start();

            // The constructor already writes the first emit message on this thread, before the
            // reader thread exists.
            writerThread = new WriterThread(outStream, formatter);
            writerThread.setDaemon(true);
            writerThread.start();

            readerThread = new ReaderThread(binaryInput);
            readerThread.setDaemon(true);
            readerThread.start();

        } catch (IOException e) {
            throw new AdapterException(e);
        }

    }

    /* 
     * The manipulator is emitting a record. The record (possibly null) and
     * the buffered log records are sent to the writer thread as an emit
     * action.
     */
    public synchronized void emit(Record record) throws AdapterException {
        // A null record only carries buffered logs, so it does not count toward percent complete.
        if (record != null) {
            numberOfRecordsEmitted++;
        }

        // Offer to queue periodically because we want to check if exceptions 
        // have been raised by handler threads or a shutdown was requested.
        while (true) {
            checkThreadsStatus();
            try {
                // A SynchronousQueue hands over only while the writer thread is polling. The 1
                // second timeout lets shutdown requests and thread errors surface instead of
                // blocking forever.
                if (writeQueue.offer(MessageToCForge.makeEmitMessage(record,
                        logRecords,
                        getPercentComplete()),
                        1, TimeUnit.SECONDS)) {
                    // The old vector now belongs to the message the writer thread is serializing,
                    // so it is replaced rather than cleared.
                    this.logRecords = new Vector<LogRecord>();
                    break;
                }
            } catch (InterruptedException e) {
                // continue through while loop as long as interrupted.
            }
        }

    }

    public void flushLog() {
        try {
            // Any exception is swallowed here, including a shutdown request.
            emit(null);
        } catch (AdapterException ignored) {
            // just because we are using emit call to flush log, don't throw
        }
    }

    boolean autoFlushLog=false;

    /**
     * These codes are written as ints to the peer. The reader thread also compares reply types
     * against END_OF_STREAM_MSG.
     */
    static final int END_OF_STREAM_MSG=0;
    static final int RECORD_REQUEST_MSG=1;
    static final int RECORD_EMIT_MSG=2;

    /** Set whether or not to automatically flush the log.
     */
    public void setAutoFlushLog(boolean autoFlush) {
        this.autoFlushLog=autoFlush;
    }

    /**
     * How many input send records to a record component in open scope block.
     */
    public int getNumInputs() {
        return numInputs;
    }

    /** Used in open scope block to request a new record from the pipeline
     * source with the given name.
     */
    public Record getRecord(String recordSource) throws AdapterException {

        Integer src = nameToSource.get(recordSource);
        if (src != null) {
            return getRecord(src.intValue());
        } else {
            throw new AdapterException("Java Manipulator asked for record from"+
            " an invalid source named '" + recordSource + "'.");
        }

    }

    /** Used in open scope block to request a new record from the pipeline
     * source with the specified index.
     */
    public synchronized Record getRecord(int recordSource) throws AdapterException {

        // An exhausted source keeps returning null without contacting the peer. Only indexes that
        // passed the range check are ever added to this set.
        if (endOfRecordInput.contains(recordSource)) {
            return null;
        }
        if (recordSource >= numInputs || recordSource < 0) {
            throw new AdapterException("Java Manipulator asked for record from"+
                " an invalid source. Asked for input number " + recordSource +
                ", but the maximum valid input for this component is " +
                (numInputs - 1) + ".");
        }

        // This is similar to emit(). If it can't put to the queue, it
        // periodically checks for the termination of handler threads so it
        // won't get stuck waiting forever.
        while (true) {
            checkThreadsStatus();
            try {
                if (writeQueue.offer(MessageToCForge.makeRequestMessage(
                                                               recordSource, 
                                                               logRecords),
                                     1, TimeUnit.SECONDS)) {

                    this.logRecords = new Vector<LogRecord>();
                    // One permit per delivered request, so the reader reads exactly one reply for
                    // each request.
                    readerThread.recordsToRead.release();
                    break;
                }
            } catch (InterruptedException e) {
                // continue through while loop as long as interrupted.
            }
        }
        
        // This is similar to the emit() loop but instead of just putting
        // to the queue, we are waiting (polling) for the result to be read
        // off the queue.
        while (true) {
            checkThreadsStatus();
            try {
                MessageFromCForge result = 
                        readQueue.poll(1, TimeUnit.SECONDS);
                if (result != null) {
                    // The reply's percent is stored even when it marks end of stream.
                    sourcePercentComplete.put(recordSource, result.percentComplete);
                    if (result.messageType == END_OF_STREAM_MSG) {
                        this.endOfRecordInput.add(recordSource);
                        return null;
                    } else {
                        return result.record;
                    }
                }
            } catch (InterruptedException e) {
                // continue through while loop as long as interrupted.
            }
        }

    }

    /** Retrieve the absolute path to the component's input directory.
     */
    public String getInputDirectory() {
        return inputDirectory;
    }

     /** Retrieve the absolute path to the component's state directory.
     */
    public String getStateDirectory() {
        return stateDirectory;
    }

    /** Retrieve the absolute path to a temporary directory.
     */
    public String getTmpDirectory() {
        return tmpDirectory;
    }

    /** Retrieve the name of the component.
     */
    public String getName() {
        return name;
    }

    // Let the manipulator set a total number of records to emit, from which
    // the percent complete is computed.
    public void setTotalNumberOfRecordsToEmit(long numberToEmit) {
        this.totalNumberOfRecordsToEmit = numberToEmit;
    }

    public long getTotalNumberOfRecordsToEmit() {
        return totalNumberOfRecordsToEmit;
    }

    // Before sending a message to the write or reader threads,
    // one should check to make sure they haven't encountered an error
    // yet.
    private void checkThreadsStatus() throws AdapterException {
        // A shutdown request takes precedence over errors from the writer or reader thread.
        if (signalThread.shouldExit.get()) {
            throw new ShutdownRequestAdapterException();
        } 
        if (writerThread.adapterException.get() != null) {
            throw writerThread.adapterException.get();
        }
        if (readerThread.adapterException.get() != null) {
            throw readerThread.adapterException.get();
        }
    }

    public void setPercentComplete(double pc) {
        // Once a total of 0 or more is set, this throws. A total set later still overrides the
        // value stored here.
        if (totalNumberOfRecordsToEmit >= 0) {
            throw new IllegalStateException("Cannot use both percent complete and number of records to emit.");
        }
        this.percentComplete = pc;
    }

    public double getPercentComplete() {
        double pc;
        if (totalNumberOfRecordsToEmit >= 0) {
            // For example, 250 emitted of 1000 gives 25.0; a total of 0 leaves nothing to emit.
            pc = totalNumberOfRecordsToEmit == 0 ? 100.0
                    : 100.0 * numberOfRecordsEmitted / totalNumberOfRecordsToEmit;
        } else if (percentComplete >= 0) {
            pc = percentComplete;
        } else {
            // This is the mean of the per-source values, e.g. two sources at 40 and 80 give 60.
            // With no inputs the result is 0.
            if (sourcePercentComplete.size() > 0) {
                pc = 0.0;
                for (double d : sourcePercentComplete.values()) {
                    pc += d;
                }
                pc /= sourcePercentComplete.size();
            } else {
                pc = 0.0;
            }
        }
        return pc;
    }

    public double getPercentComplete(int recordSource) throws AdapterException {
        if (recordSource >= numInputs || recordSource < 0) {
            throw new AdapterException("Java Manipulator asked for info about" +
                " an invalid source. Asked for input number " + recordSource +
                ", but the maximum valid input for this component is " +
                (numInputs - 1) + ".");
        }
        // Every valid index was seeded in start(), so unboxing finds a value.
        return sourcePercentComplete.get(recordSource);
    }

    // Flush the logs, then tell the writer thread to stop waiting for
    // bundles and send the end of stream message. Waits until the writer
    // thread has finished or a shutdown is requested.
    synchronized void finish() throws AdapterException {
        // Pending logs go out as an emit while the writer still polls. Logs buffered after this go
        // with the end-of-stream message.
        if (!logRecords.isEmpty()) {
            flushLog();
        }
        
        // The writer leaves its poll loop within about one poll timeout, then writes end of stream
        // and sets finished.
        writerThread.awaitBundles.set(false);
        while (true) {
            try {
                checkThreadsStatus();
            } catch (ShutdownRequestAdapterException e) {
                break;
            }

            if (writerThread.finished.get()) {
                break;
            }
            
            sleepCatchInterrupt();
        }
    }

    // Always finish() (might flush logs and raise exception if we are in
    // bad state) then wait until the signal thread requests the exit.
    synchronized void exit() {
        try {
            finish();
        } catch (AdapterException ignore) {
            // it's ok if finish raises an exception if we are exiting anyway
        }        
        // There is no timeout here. This returns only once the signal file is gone.
        while (!signalThread.shouldExit.get()) {
            sleepCatchInterrupt();
        }
    }

    /** Buffer a log record; flushes when auto flush is on or more than 25
     * records are buffered. */
    synchronized void publishLog(LogRecord logRecord) {
        logRecords.add(logRecord);
        // "More than 25" means the 26th buffered record triggers the flush.
        if (autoFlushLog || logRecords.size() > 25) {
            flushLog();
        }
    }

    private void sleepCatchInterrupt() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignore) {
            // nothing to do here
        }
    }

    /*
     * A thread that watches a signal file. Once the file no longer exists,
     * the handler is told to exit.
     */
    private class SignalThread extends Thread {
        
        private AtomicBoolean shouldExit = new AtomicBoolean(false);
        private File signalFile = null;
        
        public SignalThread(String signalFileStr) {
            this.signalFile = new File(signalFileStr);
        }
        
        @Override
        public void run() {
            // The file is checked once a second. If it never existed, exit is requested at once.
            while (signalFile.exists()) {
                sleepCatchInterrupt();                
            }
            shouldExit.set(true);
        }        

    }
    
    // Handles state for messages that are sent to the writer thread.
    // Uses static factory methods makeRequestMessage, makeEmitMessage, 
    // and makeEndOfStreamMessage.
    private static class MessageToCForge {
        Record record;
        Vector<LogRecord> logRecords;
        double percentComplete;
        int messageType;
        int recordSource;

        /**
         * Request messages carry no percent. Emit and end-of-stream messages carry source 0.
         */
        public static MessageToCForge makeRequestMessage(int recordSource,
                                                  Vector<LogRecord> v) {
            return new MessageToCForge(null, v, 0, RECORD_REQUEST_MSG, recordSource);
        }

        public static MessageToCForge makeEmitMessage(Record r, Vector<LogRecord> v,
                double p) {
            return new MessageToCForge(r, v, p, RECORD_EMIT_MSG, 0);
        }

        public static MessageToCForge makeEndOfStreamMessage(Vector<LogRecord> v) {
            return new MessageToCForge(null, v, 0, END_OF_STREAM_MSG, 0);
        }

        private MessageToCForge(Record r, Vector<LogRecord> v, double p, int m,
                int rs) {
            record = r;
            logRecords = v;
            percentComplete = p;
            messageType = m;
            recordSource = rs;
        }
    }
    
    // Handles state for messages that are sent from the reader thread.
    private static class MessageFromCForge {
        Record record = null;
        double percentComplete = 0;
        int messageType = 0;
    }

    private class ReaderThread extends Thread {

        AtomicReference<AdapterException> adapterException =
            new AtomicReference<AdapterException>(null);

        private BinaryRecordReader recordInput = null;
        private BinaryFormatInputStream rtBinaryInput = null;

        // released once for each requested record
        Semaphore recordsToRead = new Semaphore(0);

        ReaderThread(BinaryFormatInputStream binaryInput) {
            this.rtBinaryInput = binaryInput;
            recordInput = new BinaryRecordReader(binaryInput);
        }

        @Override
        public void run() {

            try {
                // for each requested record: read the message type and
                // percent complete, then the record unless the stream has
                // ended, and put the result on the readQueue
                while (true) {

                    try {
                        // Waits for a request so that a reply is read only after its request has
                        // been handed to the writer.
                        recordsToRead.acquire();
                        MessageFromCForge msg = new MessageFromCForge();
                        // Reply layout: int type, double percent, then a record unless the type is
                        // end of stream.
                        msg.messageType = rtBinaryInput.readInt();
                        msg.percentComplete = rtBinaryInput.readDouble();
                        if (msg.messageType == END_OF_STREAM_MSG) {
                            msg.record = null;
                        } else {
                            msg.record = recordInput.next();
                        }
                        // This blocks until getRecord polls for the reply.
                        readQueue.put(msg);
                    } catch (InterruptedException e) {
                        // continue through while loop as long as interrupted.
                    }
                }
            } catch (IOException e) {
                // An I/O failure ends the thread. getRecord and emit then rethrow the stored
                // exception.
                adapterException.set(new AdapterException(e));
            }
        }

    }

    private class WriterThread extends Thread {
        AtomicReference<AdapterException> adapterException =
                new AtomicReference<AdapterException>(null);

        AtomicBoolean awaitBundles = new AtomicBoolean(true);
        AtomicBoolean finished = new AtomicBoolean(false);

        // formatter, record buffer, out, out are all for the writing
        // of the formatted output.
        private ByteArrayOutputStream recordBuffer = null;
        private BinaryFormatOutputStream recordOut = null;
        private OutputStream outputStream = null;
        private BinaryFormatOutputStream binaryOut = null;
        private Formatter logFormatter = null;

        WriterThread(OutputStream out, Formatter formatter) 
                throws IOException {

            this.logFormatter = formatter;

            recordBuffer = new ByteArrayOutputStream();
            recordOut    = BinaryFormatOutputStream.get(recordBuffer);
            outputStream = out;
            binaryOut    = BinaryFormatOutputStream.get(outputStream);

            // we send a null record and the current progress to start
            writeLogsRecordBundle(MessageToCForge.makeEmitMessage(null,
                                                        new Vector<LogRecord>(),
                                                        getPercentComplete()));
            
        }

        @Override
        public void run() {
            try {
                // Once awaitBundles is cleared, bundles are no longer taken, so a concurrent emit
                // keeps retrying.
                while (awaitBundles.get()) {
                    try {
                        MessageToCForge bundle =
                            writeQueue.poll(1, TimeUnit.SECONDS);
                        if (bundle != null) {
                            writeLogsRecordBundle(bundle);
                        }
                    } catch (InterruptedException ignore) {
                        // if interrupted, just continue loop
                    }
                }

                // This logRecords is the enclosing handler's buffer, not a field of this thread.
                writeLogsRecordBundle(MessageToCForge.makeEndOfStreamMessage(
                                                            logRecords));
                logRecords = new Vector<LogRecord>();
                finished.set(true);
            } catch (IOException e) {
                adapterException.set(new AdapterException(e));
            }

        }

        private void writeLogsRecordBundle(final MessageToCForge bundle)
                throws IOException {
            // Bundle layout: int type, int log count, each formatted log record, then for emit a
            // double percent and the record bytes, or for a request the int source index.
            binaryOut.write(bundle.messageType);

            if (bundle.logRecords != null) {
                binaryOut.write(bundle.logRecords.size());
                for (final LogRecord rec : bundle.logRecords) {
                    binaryOut.write(logFormatter.format(rec));
                }
            } else {
                binaryOut.write(0);
            }
            if (bundle.messageType == RECORD_EMIT_MSG) {
                binaryOut.write(bundle.percentComplete);
                if (bundle.record != null) {
                    // The record is serialized into a separate buffer first. For a null record
                    // that buffer stays empty.
                    bundle.record.serialize(recordOut);
                }
                binaryOut.write(recordBuffer.toByteArray());
                // The reset keeps these bytes from being resent with the next bundle.
                recordBuffer.reset();
            } else if (bundle.messageType == RECORD_REQUEST_MSG) {
                binaryOut.write(bundle.recordSource);
            }

            // Each bundle is flushed so the peer can act on it without waiting for more output.
            outputStream.flush();
        }

    }

}
