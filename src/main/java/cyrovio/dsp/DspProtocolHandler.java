/*
 * Implements a framed request and acknowledge protocol with a DSP device over a BleConnection, in
 * both directions. Outgoing request methods build a Frame with a fresh sequence number and command
 * bytes, and sendCommand wraps those bytes in a 15-byte prefix. enqueue and pollAndSend then keep
 * at most one frame awaiting acknowledgement, and ackTimeoutTask allows up to three sends of it.
 * Incoming bytes go through onDataReceived, which reassembles frames in a fixed buffer and passes
 * each to parseMessage. Replies that match the head of operatedList release the next send, and
 * commands from the device get a status reply. Payload sub-packages are CRC-checked, split into id
 * and length entries, and routed to handlers that turn volume, filter, EQ, light and mode data
 * into DspService calls.
 */
package cyrovio.dsp;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import cyrovio.command.BleConnection;

public class DspProtocolHandler {
    /**
     * Outgoing operations in send order. The head is the frame being sent or awaiting its
     * acknowledgement, and incoming replies are matched against it by sequence number. Frames
     * marked inactive are inserted at the front instead of the end.
     */
    private LinkedList<Frame> operatedList;
    /**
     * Four-byte signature that sendCommand writes at the start of each command payload.
     * onDataReceived compares the first four received bytes against it and classifies a match as a
     * type 1 frame.
     */
    public static byte[] sendHeader;
    /**
     * Four-byte signature that addHeader writes at the start of status replies. A received frame
     * that starts with it is classified as type 2.
     */
    public static byte[] recvHeader;
    /**
     * Milliseconds to wait for an acknowledgement before onAckTimeout runs. It starts at 3000, and
     * handleTimeout replaces it with the device-supplied seconds times 1000.
     */
    public int timeoutMs;
    /**
     * Link used by sendToDevice. While it is null nothing is written, but queueing and ack timers
     * still run as if frames had been sent.
     */
    BleConnection connection;
    /**
     * Reassembly buffer. bufferPos counts the valid bytes from index 0, and each completed frame
     * is shifted out from the front.
     */
    byte[] buffer;
    int bufferPos;
    /**
     * Set once the buffer start has been checked against the two signatures for the current frame,
     * so the check is not repeated while more bytes are awaited.
     */
    boolean frameStarted;
    /**
     * Next outgoing sequence number. Each request method takes the current value and then
     * increments it, and replies are matched to operatedList's head by this number.
     */
    int sequence;
    /**
     * Lock taken around operatedList in enqueue, onAck and pollAndSend.
     */
    Object queueLock;
    /**
     * Number of timeouts since the last acknowledgement. onAck and reset set it back to 0, and
     * when it reaches 3 onAckTimeout stops resending.
     */
    byte ackRetryCount;
    /**
     * Copied into byte 12 of every command payload by sendCommand.
     */
    byte flagByte;
    DspService service;
    /**
     * When true, onDataReceived starts a frame even if neither signature matches. The frame is
     * then treated as type 0 with a 6-byte minimum, instead of the first byte being dropped.
     */
    boolean resyncAllowed;
    /**
     * Mode count and mode names filled in by parseModeInfo and reported together through
     * receiveModeList. Within this class names are only appended, so they accumulate from one mode
     * list to the next.
     */
    int modeNum;
    LinkedList<String> modeNames;
    /**
     * True from the moment a head frame that expects an acknowledgement is sent until onAck,
     * onAckTimeout or reset clears it. pollAndSend sends nothing while it is set.
     */
    boolean waitingAck;
    /**
     * Type of the frame being reassembled: 1 for the command signature, 2 for the reply signature,
     * 0 for neither. clearBuffer resets it to 0.
     */
    byte signatureType;
    Runnable ackTimeoutTask;
    /**
     * Buffer index of the next sub-package heading while a frame with additional data is being
     * collected; 0 means collection has not started. It persists across onDataReceived calls until
     * clearBuffer resets it.
     */
    int addtionalOffset;
    /**
     * Capacity of buffer. onDataReceived holds at most this many unprocessed bytes.
     */
    int bufferSize;

    static {
        DspProtocolHandler.sendHeader = new byte[] {};
        DspProtocolHandler.recvHeader = new byte[] {};
    }

    /**
     * Starts with an empty queue, a 1024-byte buffer, a 3000 ms ack timeout and no connection.
     * setConnection must be called before any frame can reach the device.
     */
    public DspProtocolHandler(final DspService service) {
        this.operatedList = new LinkedList<Frame>();
        this.frameStarted = false;
        this.sequence = 0;
        this.resyncAllowed = true;
        this.bufferSize = 1024;
        this.buffer = new byte[this.bufferSize];
        this.addtionalOffset = 0;
        this.signatureType = 0;
        this.modeNum = 0;
        this.modeNames = new LinkedList<String>();
        this.flagByte = 0;
        // One timeout Runnable is created and reused, so removeCallbacks with this same instance
        // can cancel whichever timeout is pending on the service handler.
        this.ackTimeoutTask = new AckTimeoutRunnable(this);
        this.timeoutMs = 3000;
        this.queueLock = new Object();
        this.service = service;
    }

    /**
     * Answers a device-initiated frame with a status byte for its sequence number. This class
     * sends 0 for success and 3 for a CRC mismatch. The reply frame has code 2, so enqueue sends
     * it at once, without queueing it or waiting for an ack.
     */
    private void queueStatusReply(final int n, final byte status) {
        Log.i("AudioDebug", "" + this.statusText(status));
        final Frame frame = new Frame();
        frame.code = 2;
        frame.sequence = n;
        frame.status = status;
        frame.active = false;
        this.addHeader(frame);
    }

    /**
     * Handles the reply to op 128. With status 0 the four bytes at offsets 8 to 11 of the reply
     * frame are passed on; with any other status null is passed, together with the op code and the
     * status.
     */
    private void dispatchResult(final int n, final byte b, final byte[] array) {
        byte[] array2 = null;
        if (b == 0) {
            array2 = new byte[4];
            System.arraycopy(array, 8, array2, 0, 4);
        }
        Log.i("AudioDebug", "" + ((array2 != null) ? ByteUtils.toHexList(array2, array2.length) : ""));
        this.service.receiveVersionReply(n, b, array2);
    }

    /**
     * Walks a sub-package as a run of entries and hands each to dispatchFrame. Each entry is a
     * 4-byte ASCII id, then a 4-byte word whose low 28 bits are the data length and top 4 bits the
     * encoding type, then the data. Example: a length word of 0x10000005 gives 5 data bytes in
     * US-ASCII and advances the offset by 13. A short tail, an empty id or a length past the end
     * logs an error and stops; entries before it have already been dispatched.
     */
    private void parseSubPackages(final int n, final int n2, final byte[] array) {
        Log.i("AudioDebug", ByteUtils.toHexList(array, array.length));
        int n3 = 0;
        while (n3 < array.length) {
            final StringBuilder sb;
            // Fewer than 8 remaining bytes cannot hold an id and a length word.
            if (array.length - n3 < 8) {
                sb = new StringBuilder();
                sb.append("return,sub_addtional_package_data.len err:");
                sb.append(array.length);
            } else {
                final String s = this.readFrameId(array, n3);
                if (s != null && !s.equals("")) {
                    Log.i("AudioDebug", "frameId:" + s);
                    final int int1 = ByteUtils.readInt(array, n3 + 4);
                    final int n4 = int1 & 0xFFFFFFF;
                    // int1 >> 28 is an arithmetic shift, so a word with its top bit set gives a
                    // negative type, which encodingName maps to its default charset.
                    final int n5 = int1 >> 28;
                    Log.i("AudioDebug", "sub_addtional_package_data,len:" + int1 + " real_len:" + n4 + " enCodingType:" + n5);
                    // The 8-byte entry heading plus the data must fit in what remains before
                    // anything is copied.
                    if (n4 + 8 <= array.length - n3) {
                        final byte[] array2 = new byte[n4];
                        System.arraycopy(array, n3 + 8, array2, 0, n4);
                        this.dispatchFrame(s, this.encodingName(n5), n4, array2);
                        n3 = n3 + n4 + 8;
                        continue;
                    }
                    sb = new StringBuilder();
                    sb.append("return,real_len err:");
                    sb.append(n4);
                    sb.append(" sub_addtional_package_data.length:");
                    sb.append(array.length);
                    sb.append(" frameOffset:");
                    sb.append(n3);
                } else {
                    sb = new StringBuilder();
                    sb.append("sub_addtional_package_data,id err:");
                    sb.append(s);
                }
            }
            Log.e("AudioDebug", sb.toString());
            return;
        }
    }

    /**
     * Decodes one 3-byte filter record, a type byte followed by an unsigned 16-bit cutoff read by
     * ByteUtils, and applies it to channel n. Records shorter than 3 bytes are ignored.
     */
    private void handleFilter(final int n, final byte[] array) {
        if (array.length < 3) {
            return;
        }
        final byte b = array[0];
        final int unsignedShort = ByteUtils.readUnsignedShort(array, 1);
        Log.i("AudioDebug", "" + n + " filterType:" + this.filterTypeName(b) + " freq:" + unsignedShort);
        this.service.updateChannelFilter(n, b, unsignedShort);
    }

    /**
     * Routes one entry to its handler by its 4-character id. The first matching branch handles the
     * entry and returns, and an id that no branch matches has no effect. s2 is the charset name
     * from encodingName and is used only for the version text; n is used only by the LMOD branch.
     */
    private void dispatchFrame(final String s, final String s2, final int n, final byte[] array) {
        if (array != null) {
            Log.i("AudioDebug", "Frame content:" + ByteUtils.toHexList(array, array.length));
        }
        if (s.equals("")) {
            this.handleEqPresetConfig(array);
            return;
        }
        if (s.equals("")) {
            this.handleEqBands(array);
            return;
        }
        if (s.equals("")) {
            this.handlePresetSelect(array);
            return;
        }
        if (s.equals("")) {
            this.handleActiveChannel(array);
            return;
        }
        if (s.equals("")) {
            this.handleFilterCutoff(array);
            return;
        }
        if (s.equals("")) {
            this.handleHwState(array);
            return;
        }
        if (s.equals("")) {
            this.handleSceneData(array);
            return;
        }
        if (s.equals("SYNC")) {
            this.handleLinkSync(array);
            return;
        }
        if (s.equals("MVER")) {
            this.handleVersion(array, s2);
            return;
        }
        if (s.equals("MVOL")) {
            this.handleMaxVolume(array);
            return;
        }
        if (s.equals("CVOL")) {
            this.handleVolume(array);
            return;
        }
        if (s.equals("")) {
            this.handleChannelState(array);
            return;
        }
        // The five filter ids map to channel indexes 0 to 4 of handleFilter.
        if (s.equals("")) {
            this.handleFilter(0, array);
            return;
        }
        if (s.equals("")) {
            this.handleFilter(1, array);
            return;
        }
        if (s.equals("")) {
            this.handleFilter(2, array);
            return;
        }
        if (s.equals("")) {
            this.handleFilter(3, array);
            return;
        }
        if (s.equals("")) {
            this.handleFilter(4, array);
            return;
        }
        if (s.equals("")) {
            this.handleLightRgb(array);
            return;
        }
        if (s.equals("LMOD")) {
            this.handleMode(n, array);
            return;
        }
        // Before reading the command count, this branch resets the filters, selects scene 0 and
        // reposts the selected channel on the service, in that order.
        if (s.equals("")) {
            this.service.resetFilters(true);
            this.service.dspState.setSelectedScene(0);
            this.service.dspState.postSelectedChannel();
            this.handleCmdNum(array);
            return;
        }
        // These light ids are accepted without any action.
        if (s.equals("LEFF") || s.equals("") || s.equals("LRED") || s.equals("")) {
            return;
        }
        s.equals("LBLU");
    }

    /**
     * Ends the wait for an acknowledgement by cancelling the timeout and clearing waitingAck and
     * the retry count. b removes the head of operatedList. b2 sends the next frame, and if
     * pollAndSend then returns 0 the service is asked to refill the queue with pollOpList(true).
     * When more reply data follows, parseMessage first calls this with (false, false), which keeps
     * the head in place while that data is handled.
     */
    private void onAck(final boolean b, final boolean b2) {
        Log.i("AudioDebug", "receiveAck,bRemoveFirst:" + b + " bSendNext:" + b2);
        this.service.handler.removeCallbacks(this.ackTimeoutTask);
        this.waitingAck = false;
        this.ackRetryCount = 0;
        if (b) {
            synchronized (this.queueLock) {
                if (this.operatedList.size() > 0) {
                    this.operatedList.removeFirst();
                }
            }
        }
        if (!b2) {
            return;
        }
        if (this.pollAndSend() == 0) {
            this.service.pollOpList(true);
        }
    }

    /**
     * Decodes the version text with the charset chosen from the entry's encoding type. If the
     * charset is unsupported, the error is printed and null goes to receiveVersionText.
     */
    private void handleVersion(final byte[] array, final String s) {
        String s2;
        try {
            s2 = new String(array, s);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            s2 = null;
        }
        Log.i("AudioDebug", "version A:" + s2);
        this.service.receiveVersionText(s2);
    }

    /**
     * Decodes one 12-byte EQ block into five gains and five frequencies. Bands 0 to 2 use two
     * bytes each: the top 5 bits are a sign-magnitude gain read by decodeGain, and the low 3 bits
     * plus the next byte form an 11-bit frequency. Bands 3 and 4 use a sign-magnitude gain byte
     * followed by a big-endian 16-bit frequency. Example: the bytes 0x8B 0x20 give gain bits 17,
     * which is -1, and frequency 3*256+32 = 800. The strings built here feed only the log.
     */
    private void parseEqBands(final byte[] array, final int[] array2, final int[] array3) {
        array2[0] = this.decodeGain((array[0] & 0xFF) >> 3 & 0xFF);
        array3[0] = ((array[0] & 0x7) << 8) + (array[1] & 0xFF);
        final String string = "gain:" + array2[0];
        final String string2 = "freqs:" + array3[0];
        array2[1] = this.decodeGain((array[2] & 0xFF) >> 3 & 0xFF);
        array3[1] = ((array[2] & 0x7) << 8) + (array[3] & 0xFF);
        final String string3 = "gain:" + array2[1];
        final String string4 = "freqs:" + array3[1];
        array2[2] = this.decodeGain((array[4] & 0xFF) >> 3 & 0xFF);
        array3[2] = ((array[4] & 0x7) << 8) + (array[5] & 0xFF);
        final String string5 = "gain:" + array2[2];
        final String string6 = "freqs:" + array3[2];
        array2[3] = this.decodeSignedGain(array[6] & 0xFF);
        array3[3] = ((array[7] & 0xFF) << 8) + (array[8] & 0xFF);
        final String string7 = "gain:" + array2[3];
        final String string8 = "freqs:" + array3[3];
        array2[4] = this.decodeSignedGain(array[9] & 0xFF);
        array3[4] = ((array[10] & 0xFF) << 8) + (array[11] & 0xFF);
        final String string9 = "gain:" + array2[4];
        final String string10 = "freqs:" + array3[4];
        Log.i("AudioDebug", "" + "" + string + string2 + "" + string3 + string4 + "" + string5 + string6 + "" + string7 + string8 + "" + string9 + string10 + "\n");
    }

    /**
     * Compares n3 bytes one by one and returns true when n3 is 0. There are no bounds checks, so
     * both ranges must exist.
     */
    private boolean regionEquals(final byte[] array, final int n, final byte[] array2, final int n2, final int n3) {
        for (int i = 0; i < n3; ++i) {
            if (array[n + i] != array2[n2 + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the four bytes at n as US-ASCII. If that charset is unsupported, the empty string is
     * returned, which callers treat as an id error.
     */
    private String readFrameId(final byte[] array, final int n) {
        final byte[] array2 = new byte[4];
        System.arraycopy(array, n, array2, 0, 4);
        Log.i("AudioDebug", "id_data:" + ByteUtils.toHexList(array2, array2.length));
        String s = "";
        try {
            s = new String(array2, "US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Acts only on a 2-byte LMOD payload. A first byte of 0xFF selects mode 4 with the second byte
     * as its parameter; otherwise the second byte is the mode and the parameter is 0. Example: FF
     * 07 calls applyLightMode(4, 7).
     */
    private void handleMode(final int n, final byte[] array) {
        if (n == 2) {
            byte b = 0;
            byte b3;
            if ((array[0] & 0xFF) == 0xFF) {
                b = array[1];
                b3 = 4;
            } else {
                b3 = array[1];
            }
            this.service.applyLightMode(b3, b);
        }
    }

    /**
     * Status replies (code 2) skip the queue and go out at once. Other frames are appended when
     * active and put at the front when not, under queueLock. pollAndSend then decides whether
     * anything is sent now.
     */
    private void enqueue(final Frame frame) {
        if (frame.code == 2) {
            this.sendToDevice(frame);
            return;
        }
        synchronized (this.queueLock) {
            if (frame.active) {
                this.operatedList.add(frame);
            } else {
                this.operatedList.addFirst(frame);
            }
        }
        this.pollAndSend();
    }

    /**
     * Takes the command count from the first four bytes of the entry, read by ByteUtils.readInt.
     */
    private void handleCmdNum(final byte[] array) {
        this.service.receiveCmdNum(ByteUtils.readInt(array, 0));
    }

    private void skipInt(int n) {
    }

    /**
     * Writes the prebuilt payload through the connection. The payload is logged only when
     * debugEnabled, and nothing is written while no connection is set.
     */
    private void sendToDevice(final Frame frame) {
        if (DspService.debugEnabled) {
            final byte[] payload = frame.payload;
            Log.i("AudioDebug", "" + ByteUtils.toHexList(payload, payload.length));
        }
        final BleConnection connection = this.connection;
        if (connection != null) {
            connection.sendPacket(frame);
        }
    }

    /**
     * Byte 0 holds the master volume in its low 7 bits and the master mute in bit 7; each later
     * byte describes one channel in the same format. Example: 0x85 0x0A gives master 5 muted and
     * channel 0 at 10 unmuted. A single byte passes null arrays, and an empty array does nothing.
     */
    private void handleVolume(final byte[] array) {
        final int length = array.length;
        if (length == 0) {
            return;
        }
        final int n = array[0] & 0x7F;
        boolean b;
        if ((array[0] & 0x80) == 0x80) {
            b = true;
        } else {
            b = false;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("" + n);
        sb.append(" bMainMute:" + b);
        final int n2 = length - 1;
        int[] volumes = null;
        boolean[] mutes;
        if (n2 > 0) {
            volumes = new int[n2];
            mutes = new boolean[n2];
            for (int n3 = 0; n3 < n2; ++n3) {
                volumes[n3] = (array[n3 + 1] & 0x7F);
                mutes[n3] = ((array[n3 + 1] & 0x80) == 0x80);
                sb.append("" + n3);
                sb.append("" + volumes[n3]);
                sb.append(" bMute:" + mutes[n3]);
            }
        } else {
            mutes = null;
        }
        Log.i("AudioDebug", sb.toString());
        this.service.receiveVolumes(n, b, volumes, mutes);
    }

    /**
     * Looks only at the head of operatedList. It returns the head's code when its sequence equals
     * n, and -1 otherwise; onDataReceived drops the buffered reply on -1.
     */
    private int getPendingOpCode(final int n) {
        if (this.operatedList.size() == 0) {
            return -1;
        }
        final Frame frame = this.operatedList.getFirst();
        if (n == frame.sequence) {
            return frame.getCode();
        }
        return -1;
    }

    /**
     * Byte 1 of the command header is passed to the service as the channel count.
     */
    private void handleChannelAdapter(final byte[] array) {
        final byte b = array[1];
        Log.i("AudioDebug", "8e,ch adapter,chNum:" + b);
        this.service.setChannelCount(b);
    }

    /**
     * Maps the 4-bit encoding type from an entry's length word to a Java charset name. 1 gives
     * US-ASCII, 2 gives ISO-8859-1, and any other value, negatives included, gives "Unicode".
     */
    private String encodingName(final int n) {
        String name = "Unicode";
        if (n != 0) {
            if (n == 1) {
                name = "US-ASCII";
            }
            else if (n == 2) {
                name = "ISO-8859-1";
            }
        }
        return name;
    }

    /**
     * Only logs byte 1 of the header.
     */
    private void handleDeviceMode(final byte[] array) {
        Log.i("AudioDebug", "device mode:" + array[1]);
    }

    /**
     * Turns a one-hot preset bitmask into a preset index from 1 to 6: 0x01 gives 1, 0x02 gives 2,
     * 0x04 gives 3, and so on up to 0x20 giving 6. Zero, or more than one set bit, gives 0.
     * eqTypeCode performs the reverse mapping.
     */
    private void handlePresetSelect(final byte[] array) {
        byte b = 0;
        final byte b2 = array[0];
        Log.i("AudioDebug", "" + b2);
        if (b2 == 1) {
            b = 1;
        }
        else if (b2 == 2) {
            b = 2;
        }
        else if (b2 == 4) {
            b = 3;
        }
        else if (b2 == 8) {
            b = 4;
        }
        else if (b2 == 16) {
            b = 5;
        }
        else if (b2 == 32) {
            b = 6;
        }
        this.service.setEqSelection(b);
    }

    /**
     * Text for the reply status byte, used only in log lines.
     */
    private String statusText(final byte b) {
        if (b == 0) {
            return "";
        }
        if (b == 1) {
            return "fail";
        }
        if (b == 3) {
            return "";
        }
        if (b == 4) {
            return "mode err";
        }
        if (b == 5) {
            return "busy";
        }
        if (b != 8) {
            return "unknown";
        }
        return "goto update";
    }

    /**
     * Turns the bitmask of available presets into ids 1 to 6, one per set bit, in ascending bit
     * order. Example: 0x05 gives [1, 3]. Bits above 0x20 are ignored.
     */
    private void handleEqPresetConfig(final byte[] array) {
        final byte b = array[0];
        final List<Byte> list = new ArrayList<Byte>();
        if ((b & 0x1) == 0x1) {
            list.add((byte)1);
            Log.i("AudioDebug", "cfg add:pop");
        }
        if ((b & 0x2) == 0x2) {
            list.add((byte)2);
            Log.i("AudioDebug", "cfg add:rock");
        }
        if ((b & 0x4) == 0x4) {
            list.add((byte)3);
            Log.i("AudioDebug", "cfg add:village");
        }
        if ((b & 0x8) == 0x8) {
            list.add((byte)4);
            Log.i("AudioDebug", "cfg add:jazz");
        }
        if ((b & 0x10) == 0x10) {
            list.add((byte)5);
            Log.i("AudioDebug", "cfg add:classic");
        }
        if ((b & 0x20) == 0x20) {
            list.add((byte)6);
            Log.i("AudioDebug", "cfg add:custom");
        }
        this.service.receiveEqPresetIds(list);
    }

    /**
     * Name for signatureType, used only in log lines.
     */
    private String signatureTypeName(final byte b) {
        if (b == 1) {
            return "";
        }
        if (b == 2) {
            return "";
        }
        if (b == 0) {
            return "unknown";
        }
        return "";
    }

    /**
     * Byte 1 of the header selects the layout. Type 0 carries volume data from byte 2, cut to at
     * most 6 bytes and decoded by handleVolume. Type 1 needs at least 17 bytes and carries five
     * 3-byte filter cutoff records at offsets 2, 5, 8, 11 and 14. Other types, and headers shorter
     * than 2 bytes, are ignored.
     */
    private void handleDataPacket(final byte[] array) {
        if (array.length < 2) {
            return;
        }
        if (array[1] == 0) {
            int n = 6;
            if (array.length - 2 < 6) {
                n = array.length - 2;
            }
            final byte[] array2 = new byte[n];
            Log.i("AudioDebug", "datalen:" + n);
            System.arraycopy(array, 2, array2, 0, n);
            this.handleVolume(array2);
            return;
        }
        if (array[1] == 1) {
            if (array.length < 17) {
                return;
            }
            for (int i = 0; i < 5; ++i) {
                final byte[] array3 = new byte[3];
                System.arraycopy(array, i * 3 + 2, array3, 0, 3);
                this.handleFilterCutoff(array3);
            }
        }
    }

    /**
     * Runs from ackTimeoutTask on the service handler. The first two timeouts call clearBuffer,
     * which discards any partly received reply, then resend the head frame and rearm the timer if
     * the frame expects an ack. The third timeout reports the head's op to handleOpResult with
     * status 1 and posts message what 5, arg1 10. The head is not removed in that branch.
     */
    final void onAckTimeout() {
        ++this.ackRetryCount;
        Log.i("AudioDebug", "waitAckTimeout,mSendCount:" + this.ackRetryCount);
        this.waitingAck = false;
        if (this.ackRetryCount < 3) {
            this.clearBuffer();
            final Frame first = this.operatedList.getFirst();
            this.sendToDevice(first);
            if (first.isFlagSet()) {
                // removeCallbacks runs before postDelayed, so at most one timeout for this task is
                // pending.
                this.service.handler.removeCallbacks(this.ackTimeoutTask);
                this.service.handler.postDelayed(this.ackTimeoutTask, this.timeoutMs);
                this.waitingAck = true;
            }
        }
        else {
            final Frame first2 = this.operatedList.getFirst();
            this.service.handleOpResult(first2.getCode(), first2.getChecksum(), first2.getState(), (byte) 1);
            this.service.handler.sendMessage(this.service.handler.obtainMessage(5, 10, 0));
        }
    }

    /**
     * The low 7 bits of byte 0 are the preset bitmask, passed to handlePresetSelect. When the
     * service is syncing others, bit 7 clear targets scenes 0 and 1, and bit 7 set targets scenes
     * 2 up to EqDataSet.mNumbers-1. The rest of the payload is (length-1)/12 EQ blocks; for
     * example, 25 bytes give 2 blocks. Block i goes to channel id 6-i for the first six blocks,
     * and later blocks keep id 1. Without syncing, each block is applied to the selected scene
     * only.
     */
    private void handleSceneData(final byte[] array) {
        this.handlePresetSelect(new byte[] { (byte)(array[0] & 0x7F) });
        boolean b;
        if ((array[0] & 0x80) == 0x80) {
            b = false;
        }
        else {
            b = true;
        }
        final int n = EqDataSet.mNumbers;
        final int n2 = (array.length - 1) / 12;
        Log.i("AudioDebug", "content.length:" + array.length + " sceneNum:" + n2);
        this.service.setSceneCount(n2);
        int channelId = 0;
        int n3 = 1;
        for (int i = 0; i < n2; ++i) {
            if (i == 0) {
                channelId = 6;
            }
            else if (i == 1) {
                channelId = 5;
            }
            else if (i == 2) {
                channelId = 4;
            }
            else if (i == 3) {
                channelId = 3;
            }
            else if (i == 4) {
                channelId = 2;
            }
            else if (i == 5) {
                channelId = 1;
            }
            Log.i("AudioDebug", "sceneId:" + this.service.getEqName((byte)channelId));
            final int[] array2 = new int[5];
            final int[] array3 = new int[5];
            final byte[] array4 = new byte[12];
            System.arraycopy(array, n3, array4, 0, array4.length);
            this.parseEqBands(array4, array2, array3);
            n3 += array4.length;
            if (this.service.syncingOthers) {
                if (b) {
                    for (int j = 0; j < 2; ++j) {
                        this.service.applyChannelValues(channelId, j, array2, array3);
                    }
                }
                else {
                    for (int k = 2; k < n; ++k) {
                        this.service.applyChannelValues(channelId, k, array2, array3);
                    }
                }
            }
            else {
                this.service.applyChannelValues(channelId, this.service.dspState.getSelectedScene(), array2, array3);
            }
        }
    }

    /**
     * The first byte is passed to setMode.
     */
    private void handleHwState(final byte[] array) {
        final byte b = array[0];
        Log.i("AudioDebug", "receiveHWST,chNum:" + b);
        this.service.setMode(b);
    }

    /**
     * Decodes the light status byte: bit 0 means light on, bit 1 clear means color mode, bit 2
     * means random, and bit 7 means blink. Bytes 1 to 3 are red, green and blue, read unsigned.
     * The payload needs at least 4 bytes.
     */
    private void handleLightRgb(final byte[] array) {
        boolean b;
        if ((array[0] & 0x1) == 0x1) {
            b = true;
        } else {
            b = false;
        }
        boolean b2;
        if ((array[0] & 0x2) == 0x2) {
            b2 = false;
        } else {
            b2 = true;
        }
        boolean b3;
        if ((array[0] & 0x4) == 0x4) {
            b3 = true;
        } else {
            b3 = false;
        }
        int blink;
        if ((array[0] & 0x80) == 0x80) {
            blink = 1;
        } else {
            blink = 0;
        }
        final int n = array[1] & 0xFF;
        final int n2 = array[2] & 0xFF;
        final int n3 = array[3] & 0xFF;
        if (DspService.debugEnabled) {
            Log.i("AudioDebug", "receiveLightRGB,bLightModeOn:" + b + " bColor:" + b2 + " bRandom:" + b3 + " blink:" + blink + " red:" + n + " green:" + n2 + " blue:" + n3);
        }
        this.service.applyLightState(b, b2, b3, (byte) blink, n, n2, n3);
    }

    /**
     * Byte 0 is the channel count; a negative count or a payload under 4 bytes is ignored. With
     * uniformLinkSync, bytes 1 and 2 are single flags, true when equal to 1, applied to every
     * channel. Otherwise they are bitmasks with bit j for channel j; for example, count 3 with
     * byte 1 equal to 0x05 marks channels 0 and 2. Byte 3 equal to 1 sets the last argument, and
     * the channel count is set before the links are reported.
     */
    private void handleLinkSync(final byte[] array) {
        boolean b = false;
        if (array.length < 4 || array[0] < 0) {
            return;
        }
        final byte b2 = array[0];
        final boolean[] array2 = new boolean[b2];
        final boolean[] array3 = new boolean[b2];
        if (this.service.dspState.uniformLinkSync) {
            for (int i = 0; i < b2; ++i) {
                array2[i] = (array[1] == 1);
                array3[i] = (array[2] == 1);
            }
        }
        else {
            for (int j = 0; j < b2; ++j) {
                array2[j] = ((0x1 & (array[1] & 0xFF) >> j) == 0x1);
                array3[j] = ((0x1 & (array[2] & 0xFF) >> j) == 0x1);
            }
        }
        if (array[3] == 1) {
            b = true;
        }
        Log.i("AudioDebug", "LinkSync,chNum:" + b2);
        this.service.setChannelCount(b2);
        this.service.receiveChannelLinks(b2, array2, array3, b);
    }

    /**
     * The first byte is passed to setMaxVolume.
     */
    private void handleMaxVolume(final byte[] array) {
        final byte b = array[0];
        Log.i("AudioDebug", "" + b);
        this.service.setMaxVolume(b);
    }

    /**
     * The first byte is passed to selectChannel.
     */
    private void handleActiveChannel(final byte[] array) {
        final byte b = array[0];
        Log.i("AudioDebug", "" + b);
        this.service.selectChannel(b);
    }

    /**
     * Reads the same type-plus-16-bit record as handleFilter but applies it to the selected
     * channel. It expects at least 3 bytes.
     */
    private void handleFilterCutoff(final byte[] array) {
        final byte b = array[0];
        final int unsignedShort = ByteUtils.readUnsignedShort(array, 1);
        Log.i("AudioDebug", "receivePFSW,currentch,flterType:" + b + " cut_off_freq:" + unsignedShort);
        this.service.setSelectedChannelFilter(b, unsignedShort);
    }

    /**
     * For a reply to op 144, the count is the unsigned 16-bit value at offset 8 of the whole reply
     * frame.
     */
    private void handleCmdNumReply(final byte[] array) {
        this.service.receiveCmdNum(ByteUtils.readUnsignedShort(array, 8));
    }

    /**
     * Uses the same entry layout and error handling as parseSubPackages. MODN sets modeNum from
     * its data as a big-endian number of n2 bytes. MODI appends one mode name decoded with the
     * entry's charset, and other ids are skipped. A malformed entry, or a name that is empty or
     * can't be decoded, returns false, which stops handleSubPackages before the list is reported.
     */
    private boolean parseModeInfo(final byte[] array) {
        int n = 0;
        while (n < array.length) {
            final String string;
            if (array.length - n < 8) {
                string = "return,sub_addtional_package_data.len err:" + array.length;
            } else {
                final String s = this.readFrameId(array, n);
                if (s != null && !s.equals("")) {
                    Log.i("AudioDebug", "frameId:" + s);
                    final int int1 = ByteUtils.readInt(array, n + 4);
                    final int n2 = int1 & 0xFFFFFFF;
                    final int n3 = int1 >> 28;
                    if (DspService.debugEnabled) {
                        Log.i("AudioDebug", "sub_addtional_package_data,len:" + int1 + " real_len:" + n2 + " enCodingType:" + n3);
                    }
                    if (n2 + 8 <= array.length - n) {
                        final String encoding = this.encodingName(n3);
                        final byte[] array2 = new byte[n2];
                        System.arraycopy(array, n + 8, array2, 0, n2);
                        if (s.equals("MODN")) {
                            this.modeNum = ByteUtils.readBigEndian(array2, 0, n2);
                        }
                        else if (s.equals("MODI")) {
                            String string2 = null;
                            try {
                                string2 = new String(array2, encoding);
                            }
                            catch (UnsupportedEncodingException ex) {
                                ex.printStackTrace();
                            }
                            Log.i("AudioDebug", "modeName:" + string2);
                            if (string2 == null || string2.equals("")) {
                                return false;
                            }
                            this.modeNames.add(string2);
                        }
                        n = n + n2 + 8;
                        continue;
                    }
                    string = "return,real_len err:" + n2 + " sub_addtional_package_data.length:" + array.length + " frameOffset:" + n;
                } else {
                    string = "sub_addtional_package_data,id err:" + s;
                }
            }
            Log.e("AudioDebug", string);
            return false;
        }
        return true;
    }

    /**
     * Handles the entries of op 136 replies with the same layout and error handling as
     * parseModeInfo, but routes only to the preset-config, EQ-band and preset-select handlers.
     * Returning false stops the caller's loop over sub-packages.
     */
    private boolean parseSubPackage88(final byte[] array) {
        Log.i("AudioDebug", "receiveSubAddionalPackage_0x88");
        int n = 0;
        while (n < array.length) {
            final String string;
            if (array.length - n < 8) {
                string = "return,sub_addtional_package_data.len err:" + array.length;
            } else {
                final String s = this.readFrameId(array, n);
                if (s != null && !s.equals("")) {
                    Log.i("AudioDebug", "frameId:" + s);
                    final int int1 = ByteUtils.readInt(array, n + 4);
                    final int n2 = int1 & 0xFFFFFFF;
                    final int n3 = int1 >> 28;
                    Log.i("AudioDebug", "sub_addtional_package_data,len:" + int1 + " real_len:" + n2 + " enCodingType:" + n3);
                    if (n2 + 8 <= array.length - n) {
                        this.encodingName(n3);
                        final byte[] array2 = new byte[n2];
                        System.arraycopy(array, n + 8, array2, 0, n2);
                        if (s.equals("")) {
                            this.handleEqPresetConfig(array2);
                        }
                        else if (s.equals("")) {
                            this.handleEqBands(array2);
                        }
                        else if (s.equals("")) {
                            this.handlePresetSelect(array2);
                        }
                        n = n + n2 + 8;
                        continue;
                    }
                    string = "return,real_len err:" + n2 + " sub_addtional_package_data.length:" + array.length + " frameOffset:" + n;
                } else {
                    string = "sub_addtional_package_data,id err:" + s;
                }
            }
            Log.e("AudioDebug", string);
            return false;
        }
        return true;
    }

    /**
     * Byte 1 is the ack timeout in seconds; for example, 5 sets timeoutMs to 5000, which applies
     * to timers armed after this.
     */
    private void handleTimeout(final byte[] array) {
        final byte b = array[1];
        this.timeoutMs = b * 1000;
        Log.i("AudioDebug", "time out:" + b);
    }

    /**
     * Byte 0 is the channel count, which is also passed to setMode. The payload must hold 3 bytes
     * per channel plus 14 bytes when the count is 3, or plus 8 otherwise; if it doesn't, nothing
     * more is read. Byte 1 holds master volume and mute. Per-channel volume bytes start at 4 for
     * three channels and at 2 otherwise, and the 3-byte filter records start at 14 or 8. Example:
     * count 4 needs 20 bytes, with volumes at 2 to 5 and filters at 8, 11, 14 and 17.
     */
    private void handleChannelState(final byte[] array) {
        final byte b = array[0];
        Log.i("AudioDebug", "" + b);
        this.service.setMode(b);
        final StringBuilder sb = new StringBuilder();
        if (b > 0) {
            if (array.length < ((b == 3) ? 14 : 8) + b * 3) {
                return;
            }
            final int[] array2 = new int[b];
            final boolean[] array3 = new boolean[b];
            final int n = array[1] & 0x7F;
            boolean b2;
            if ((array[1] & 0x80) == 0x80) {
                b2 = true;
            }
            else {
                b2 = false;
            }
            sb.append("" + n);
            sb.append(" bMainMute:" + b2);
            int n2;
            if (b == 3) {
                n2 = 4;
            }
            else {
                n2 = 2;
            }
            for (int i = 0; i < b; ++i) {
                final byte value = array[i + n2];
                array2[i] = (value & 0x7F);
                array3[i] = ((value & 0x80) == 0x80);
                sb.append("" + i);
                sb.append("" + array2[i]);
                sb.append(" bMute:" + array3[i]);
            }
            Log.i("AudioDebug", sb.toString());
            this.service.receiveVolumes(n, b2, array2, array3);
            int j = 8;
            if (b == 3) {
                j = 14;
            }
            for (int k = 0; k < b; ++k) {
                final byte[] array4 = new byte[3];
                System.arraycopy(array, k * 3 + j, array4, 0, 3);
                this.handleFilter(k, array4);
            }
            // Byte 23, when present, holds bass boost: bit 0 covers channels 0 and 1, and bit 1
            // covers channels 2 and 3. With count 3 this needs at least 24 bytes, because the
            // filter records occupy bytes 14 to 22.
            if (23 < array.length) {
                boolean b3;
                if ((array[23] & 0x1) == 0x1) {
                    b3 = true;
                }
                else {
                    b3 = false;
                }
                boolean b4;
                if ((array[23] & 0x2) == 0x2) {
                    b4 = true;
                }
                else {
                    b4 = false;
                }
                boolean[] array5 = null;
                if (b > 0) {
                    array5 = new boolean[b];
                    array5[0] = b3;
                    if (b > 1) {
                        array5[1] = b3;
                    }
                    if (b > 2) {
                        array5[2] = b4;
                    }
                    if (b > 3) {
                        array5[3] = b4;
                    }
                    if (DspService.debugEnabled) {
                        final StringBuilder sb2 = new StringBuilder();
                        sb2.append("bassboost,");
                        for (int l = 0; l < b; ++l) {
                            sb2.append(" " + l);
                            sb2.append(": " + array5[l]);
                        }
                        Log.i("AudioDebug", sb2.toString());
                    }
                }
                this.service.applyBassBoostStates(array5);
            }
        }
    }

    /**
     * Reverse of handlePresetSelect: preset index 1 to 6 becomes the one-hot bit 1, 2, 4, 8, 16 or
     * 32. Index 3 gets 4 by keeping the initial value, and any index outside 1 to 6 gives 0.
     */
    byte eqTypeCode(final byte b) {
        byte b2 = 4;
        if (b == 1) {
            b2 = 1;
        }
        else if (b == 2) {
            b2 = 2;
        }
        else if (b != 3) {
            if (b == 4) {
                b2 = 8;
            }
            else if (b == 5) {
                b2 = 16;
            }
            else if (b == 6) {
                b2 = 32;
            }
            else {
                b2 = 0;
            }
        }
        return b2;
    }

    /**
     * Decodes a 5-bit sign-magnitude value: bit 4 is the sign and bits 0 to 3 are the magnitude,
     * so 0x13 gives -3 and 0x03 gives 3. Higher bits are ignored.
     */
    int decodeGain(final int n) {
        final int n2 = n & 0xF;
        if ((n & 0x10) == 0x10) {
            return 0 - n2;
        }
        return n2;
    }

    // CRC-16/CCITT (polynomial 0x1021) over the first n bytes, continuing from n2
    int crc16(final byte[] array, final int n, int n2) {
        // Each byte is shifted into the top of a 16-bit word and processed most significant bit
        // first. n2 is the running value, so callers chain sub-packages by passing the previous
        // result, starting from 0.
        for (int i = 0; i < n; ++i) {
            int n3 = (array[i] & 0xFF) << 8 & 0xFFFF;
            for (int j = 0; j < 8; ++j) {
                if (((n2 ^ n3) & 0x8000) != 0x0) {
                    n2 = (n2 << 1 ^ 0x1021);
                }
                else {
                    n2 <<= 1;
                }
                n2 &= 0xFFFF;
                n3 = (n3 << 1 & 0xFFFF);
            }
        }
        return n2;
    }

    /**
     * Resets reassembly to the start of a new frame and sets bufferPos to 0, which discards the
     * buffered bytes. onDataReceived saves and restores bufferPos around its own call, so the
     * bytes after a finished frame are kept.
     */
    public void clearBuffer() {
        if (DspService.debugEnabled) {
            Log.i("AudioDebug", "clearBuffer");
        }
        this.bufferPos = 0;
        this.frameStarted = false;
        this.addtionalOffset = 0;
        this.signatureType = 0;
    }

    /**
     * Sends the filter type and the cutoff as the two bytes from ByteUtils.toShortBytes, after the
     * command byte. This is the type-plus-16-bit layout that handleFilterCutoff reads.
     */
    public void requestFilterSetting(final byte b, final int n) {
        Log.i("AudioDebug", "request_FilterSetting,type:" + b + " freq_cutoff:" + n);
        final Frame frame = new Frame();
        frame.code = 1;
        // Post-increment: this request uses the current number, and the next request gets one
        // more.
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        final byte[] array = new byte[4];
        array[0] = -117;
        array[1] = b;
        final byte[] shortBytes = ByteUtils.toShortBytes(n);
        array[2] = shortBytes[0];
        array[3] = shortBytes[1];
        frame.setHeader(array);
        this.sendCommand(frame);
    }

    /**
     * Builds an 8-byte volume command. Byte 1 is the master volume with bit 7 for mute, and each
     * of the EqDataSet.mNumbers channel bytes carries the volume with bit 7 for mute. The channel
     * bytes start at byte 4 when there are three channels and at byte 2 otherwise, the same
     * offsets handleChannelState reads. Example: master 20 muted becomes 0x94. Both arrays must
     * hold at least mNumbers entries.
     */
    public void requestVolChange(final byte b, final boolean b2, final byte[] array, final boolean[] array2) {
        final StringBuilder sb = new StringBuilder();
        sb.append("request_VolChange:");
        sb.append("totalVal:" + b);
        sb.append(" bTotalMute:" + b2);
        for (int i = 0; i < array.length; ++i) {
            sb.append("" + i + "-" + array[i]);
            sb.append(" " + array2[i] + ";");
        }
        Log.i("AudioDebug", sb.toString());
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        final int n = EqDataSet.mNumbers;
        final byte[] array3 = new byte[8];
        array3[0] = -125;
        int n2;
        if (b2) {
            n2 = (b | 0x80);
        }
        else {
            n2 = b;
        }
        array3[1] = (byte)n2;
        int n3;
        if (n == 3) {
            n3 = 4;
        }
        else {
            n3 = 2;
        }
        for (int j = 0; j < n; ++j) {
            byte b3 = array[j];
            if (array2[j]) {
                b3 = (byte)(b3 | 0x80);
            }
            array3[n3 + j] = b3;
        }
        frame.setHeader(array3);
        this.sendCommand(frame);
    }

    /**
     * Encodes five EQ bands into the 12-byte layout parseEqBands decodes, after a 3-byte prefix:
     * -120, sub-command 1, and the preset bit from eqTypeCode with bit 7 added when n is 2 or
     * more. Bands 0 to 2 put the sign bit 16 and the gain magnitude in the top 5 bits, above the
     * frequency's top 3 bits; for example, gain -1 with frequency 800 gives 0x8B 0x20. decodeGain
     * reads only 4 magnitude bits, so only magnitudes 0 to 15 decode back unchanged.
     */
    public void requestEqSetGain(final int n, final byte b, final int[] array, final int[] array2) {
        Log.i("AudioDebug", "request_EQSetGain,eqType:" + b);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        final byte[] array3 = new byte[15];
        array3[0] = -120;
        array3[1] = 1;
        final byte eqTypeCode = this.eqTypeCode(b);
        if (n < 2) {
            array3[2] = eqTypeCode;
        }
        else {
            array3[2] = (byte)(eqTypeCode | 0x80);
        }
        final byte[] array4 = new byte[12];
        for (int i = 0; i < 3; ++i) {
            int n2;
            if (array2[i] < 0) {
                n2 = 16;
            }
            else {
                n2 = 0;
            }
            final byte b2 = (byte)((n2 | Math.abs(array2[i])) << 3 & 0xFF | (array[i] >> 8 & 0xFF));
            final int n3 = i * 2;
            array4[n3] = b2;
            array4[n3 + 1] = (byte)(array[i] & 0xFF);
            Log.i("AudioDebug", "freq:" + array[i] + " gain:" + array2[i] + "" + b2);
        }
        // Bands 3 and 4 use a sign-magnitude gain byte, so -5 becomes 0x85, followed by the
        // frequency as big-endian bytes.
        if (array2[3] >= 0) {
            array4[6] = (byte)array2[3];
        }
        else {
            array4[6] = (byte)((Math.abs(array2[3]) & 0x7F) | 0x80);
        }
        array4[7] = (byte)(array[3] >> 8 & 0xFF);
        array4[8] = (byte)(array[3] & 0xFF);
        Log.i("AudioDebug", "freq:" + array[3] + " gain:" + array2[3] + "" + array4[6]);
        if (array2[4] >= 0) {
            array4[9] = (byte)array2[4];
        }
        else {
            array4[9] = (byte)((Math.abs(array2[4]) & 0x7F) | 0x80);
        }
        array4[10] = (byte)(array[4] >> 8 & 0xFF);
        array4[11] = (byte)(array[4] & 0xFF);
        Log.i("AudioDebug", "freq:" + array[4] + " gain:" + array2[4] + "" + array4[9]);
        System.arraycopy(array4, 0, array3, 3, array4.length);
        Log.i("AudioDebug", ByteUtils.toHexList(array4, array4.length));
        frame.setHeader(array3);
        // handleOpResult receives this state back with the op. The requests here use state 0 for
        // select, 1 for set gain, 2 for save, 3 for reset, 4 for bass boost and 5 for all-channel
        // sync.
        frame.setState((byte)1);
        this.sendCommand(frame);
    }

    /**
     * Packs the two flag arrays into bitmasks, bit k for channel k, the non-uniform form that
     * handleLinkSync reads. Example: n 3 with flags true, false, true gives 0x05. Only bits 0 to 7
     * are kept by the & 0xFF.
     */
    public void requestChannelSync(final int n, final boolean[] array, final boolean[] array2) {
        if (DspService.debugEnabled) {
            final StringBuilder sb = new StringBuilder();
            sb.append("request_ChannelSync,chNum:");
            sb.append("" + n);
            sb.append("");
            for (int i = 0; i < n; ++i) {
                sb.append(" " + array[i]);
            }
            sb.append("");
            for (int j = 0; j < n; ++j) {
                sb.append(" " + array2[j]);
            }
            Log.i("AudioDebug", sb.toString());
        }
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        final byte[] array3 = new byte[4];
        array3[0] = -114;
        array3[1] = (byte)(n & 0xFF);
        int n2 = 0;
        int n3 = 0;
        for (int k = 0; k < n; ++k) {
            if (array[k]) {
                n2 |= 1 << k;
            }
            if (array2[k]) {
                n3 |= 1 << k;
            }
        }
        array3[2] = (byte)(n2 & 0xFF);
        array3[3] = (byte)(n3 & 0xFF);
        frame.setHeader(array3);
        this.sendCommand(frame);
    }

    public void setConnection(final BleConnection connection) {
        this.connection = connection;
    }

    /**
     * Builds the command payload: bytes 0 to 3 are sendHeader, 4 to 7 the sequence and 8 to 11 the
     * offset (both from ByteUtils.toIntBytes), 12 flagByte, 13 frame.flags and 14 the header
     * length, with the header from byte 15. A 4-byte header therefore makes a 19-byte payload.
     * onDataReceived reads received commands at the same offsets and uses byte 14 to find the
     * frame length.
     */
    public void sendCommand(final Frame frame) {
        int n = 0;
        if (frame.header != null) {
            n = frame.header.length;
        }
        final byte[] array = new byte[n + 15];
        System.arraycopy(DspProtocolHandler.sendHeader, 0, array, 0, 4);
        System.arraycopy(ByteUtils.toIntBytes(frame.sequence), 0, array, 4, 4);
        System.arraycopy(ByteUtils.toIntBytes(frame.offset), 0, array, 8, 4);
        array[12] = this.flagByte;
        array[13] = frame.flags;
        if (frame.header != null) {
            array[14] = (byte)(frame.header.length & 0xFF);
            System.arraycopy(frame.header, 0, array, 15, frame.header.length);
        }
        frame.setPayload(array);
        this.enqueue(frame);
    }

    public void requestAllChannelSync(final boolean b) {
        Log.i("AudioDebug", "request_AllChannelSync,bSync:" + b);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[0]);
        frame.setState((byte)5);
        this.sendCommand(frame);
    }

    public void requestColorSelect(final boolean b, final boolean b2, final boolean b3, final byte b4, final int n, final int n2, final int n3) {
        int n4 = 0;
        if (b) {
            n4 = 1;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("" + b);
        sb.append(" bColor:" + b2);
        sb.append(" bRandom:" + b3);
        sb.append(" blink:" + b4);
        sb.append(" red:" + n);
        sb.append(" green:" + n2);
        sb.append(" blue:" + n3);
        Log.i("AudioDebug", "request_ColorSelect,bLightModeOn:" + sb.toString());
        final byte b5 = (byte)(b2 ? n4 : (n4 | 0x2));
        int n5;
        if (b3) {
            n5 = (b5 | 0x4);
        }
        else {
            n5 = b5;
        }
        int n6;
        if (b4 == 1) {
            n6 = (n5 | 0x80);
        }
        else {
            n6 = n5;
        }
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[0]);
        this.sendCommand(frame);
    }

    /**
     * Logs the mode number in byte 1 and the command in byte 2, plus the play state in byte 3 when
     * the command is 2. The header needs at least 3 bytes, and 4 for command 2.
     */
    public void handleModeStatus(final byte[] array) {
        final byte b = array[1];
        final byte b2 = array[2];
        Log.i("AudioDebug", "modenum:" + b + " cmd:" + b2);
        if (b2 == 2) {
            Log.i("AudioDebug", "playstate:" + array[3]);
        }
    }

    /**
     * Passes received bytes to the service handler as message what 2, with the array under "data"
     * and the byte count under "size". The handler then receives them on its own Looper thread.
     */
    public void postMessage(final byte[] array, final int n) {
        final Message message = new Message();
        message.what = 2;
        final Bundle bundle = new Bundle();
        bundle.putByteArray("data", array);
        bundle.putInt("size", n);
        message.setData(bundle);
        this.service.handler.sendMessage(message);
    }

    /**
     * Handles one complete frame from onDataReceived; b is its signature type, n its
     * additional-package flag and n2 the all-data CRC. Type 1 frames are commands from the device:
     * they are dispatched by op code and answered with status 0, unless the flag sends them to
     * handleAddtionalPackage. Type 2 frames are replies that must match the head of operatedList
     * by sequence; they release the queue through onAck and report through handleOpResult. Type 0
     * frames are parsed as sub-packages for the pending head.
     */
    public void parseMessage(final byte[] array, final int mSequence, final byte b, final int n, final int n2) {
        // Restarts the service's parser idle timer, with 250, on every frame.
        this.service.startParserIdleTimer(250);
        if (DspService.debugEnabled) {
            Log.i("AudioDebug", "parseMsgData:" + ByteUtils.toHexList(array, array.length));
            Log.i("AudioDebug", "signature_type:" + this.signatureTypeName(this.signatureType));
        }
        final Frame frame = new Frame();
        frame.code = b;
        frame.sequence = mSequence;
        Frame first = null;
        if (frame.code == 1) {
            final int n3 = array[14] & 0xFF;
            // The header is copied only when its length byte is positive and fits in the frame;
            // otherwise no header is set for the op dispatch below.
            if (n3 > 0 && n3 <= array.length - 15) {
                final byte[] array2 = new byte[n3];
                System.arraycopy(array, 15, array2, 0, n3);
                frame.setHeader(array2);
            }
        }
        else if (this.operatedList.size() == 0) {
            Log.i("AudioDebug", "return,mOperatedList.size 0");
            return;
        }
        if (frame.code == 2) {
            if (this.operatedList.size() > 0) {
                first = this.operatedList.getFirst();
            }
            final byte b2 = array[12];
            Log.i("AudioDebug", "" + this.statusText(b2) + " msg.mSequence:" + frame.sequence + "" + first.sequence);
            if (frame.sequence == first.sequence) {
                final int code = first.getCode();
                // Without additional data the reply completes the op at once: the head is removed
                // and the next frame is sent. With additional data only the timer is cancelled,
                // and the head stays until its sub-packages have been handled below.
                if (n == 0) {
                    this.onAck(true, true);
                }
                else {
                    this.onAck(false, false);
                }
                Log.i("AudioDebug", "" + Integer.toHexString(code & 0xFF));
                // Op 128 passes on the status and bytes 8 to 11, and op 144 reads a count at
                // offset 8. Ops 133 and 136 carry sub-packages starting at offset 13, right after
                // the 13-byte reply prefix.
                if (code == 128) {
                    this.dispatchResult(code, b2, array);
                }
                else if (code == 144) {
                    this.handleCmdNumReply(array);
                }
                else if (code == 133 || code == 136) {
                    if (n != 0) {
                        this.handleSubPackages(array, first.getCode(), frame.sequence, 13, n2);
                    }
                }
                else if (code == 1 && n != 0) {
                    this.handleAddtionalPackage(array, code, frame.sequence, n2);
                }
                // With additional data, the head is removed and the next frame sent only after
                // that data has been processed.
                if (n != 0) {
                    this.onAck(true, true);
                }
                // Reports the queued frame's code, checksum and state together with the device's
                // status byte.
                this.service.handleOpResult(code, first.getChecksum(), first.getState(), b2);
            }
            else {
                Log.e("AudioDebug", "mSequence,different");
            }
        }
        else if (frame.code == 1) {
            final int code2 = frame.getCode();
            Log.i("AudioDebug", "" + Integer.toHexString(code2 & 0xFF));
            if (code2 == 1) {
                if (DspService.debugEnabled) {
                    Log.i("AudioDebug", "addtional_package_flag:" + n);
                }
                if (n != 0) {
                    this.handleAddtionalPackage(array, code2, frame.sequence, n2);
                    return;
                }
                // A command whose op is 1 and that has no additional data carries mode status in
                // its header.
                this.handleModeStatus(frame.header);
            }
            else if (code2 == 142) {
                this.handleChannelAdapter(frame.header);
            }
            else if (code2 == 135) {
                this.handleTimeout(frame.header);
            }
            else if (code2 == 141) {
                this.handleDataPacket(frame.header);
            }
            else if (code2 == 136) {
                this.handleDataPacket(frame.header);
            }
            else if (code2 == 132) {
                this.handleDeviceMode(frame.header);
            }
            // Each type 1 command that reaches this point is answered with status 0. The
            // additional-package path returns earlier because handleAddtionalPackage sends its own
            // reply.
            this.queueStatusReply(frame.sequence, (byte)0);
        }
        else if (this.operatedList.size() > 0) {
            // For an untyped frame the head is captured before onAck removes it. The whole frame
            // is then parsed as sub-packages from offset 0 with sequence -1, which suppresses
            // status replies.
            final Frame pending = this.operatedList.getFirst();
            this.onAck(true, true);
            this.handleSubPackages(array, pending.getCode(), -1, 0, n2);
        }
    }

    /**
     * For a command with additional data, the sub-packages start after the command header, at 15
     * plus the length byte at 14. Each has a 6-byte heading with its data length as an unsigned
     * 16-bit value at offset 4. Example: with a 5-byte header, the first sub-package starts at 20,
     * and one of length L is followed by the next at 26+L. The data is run through crc16 in order
     * and compared with n3. A mismatch is answered with status 3 and a match with 0, and the data
     * is parsed in both cases.
     */
    public void handleAddtionalPackage(final byte[] array, final int n, final int n2, final int n3) {
        final int n4 = array[14] & 0xFF;
        Log.i("AudioDebug", "mode_num:" + array[16] + " mode_command:" + array[17] + " mode_cmd_val_len:" + (n4 - 3));
        final int n5 = n4 + 15;
        if (DspService.debugEnabled) {
            Log.i("AudioDebug", "addtional_package_offset:" + n5 + "" + array.length);
        }
        final LinkedList<byte[]> list = new LinkedList<byte[]>();
        int crc = 0;
        int n6 = 0;
        for (int i = n5; i < array.length; i += n6 + 6) {
            if (DspService.debugEnabled) {
                Log.i("AudioDebug", "addtional_package_offset:" + i + "" + array.length);
            }
            // A heading that doesn't fit, or a length past the end, stops the walk; the CRC then
            // covers only the sub-packages read up to that point.
            if (array.length - i < 6) {
                break;
            }
            n6 = ByteUtils.readUnsignedShort(array, i + 4);
            if (DspService.debugEnabled) {
                Log.i("AudioDebug", "sub_addtional_package_len:" + n6);
            }
            if (n6 > array.length - i - 6) {
                break;
            }
            final byte[] array2 = new byte[n6];
            System.arraycopy(array, i + 6, array2, 0, n6);
            list.add(array2);
            crc = this.crc16(array2, n6, crc);
        }
        if (n3 != crc) {
            Log.i("AudioDebug", "allDataCRC:" + n3 + " nXor:" + crc);
            this.queueStatusReply(n2, (byte)3);
        }
        else {
            this.queueStatusReply(n2, (byte)0);
        }
        for (int j = 0; j < list.size(); ++j) {
            this.parseSubPackages(n, n2, list.get(j));
        }
    }

    /**
     * Works like handleAddtionalPackage but starts at offset n3 and stops on a CRC mismatch. In
     * that case a status 3 reply is sent when n2 is 0 or more, and nothing is parsed. On a match,
     * the sub-packages go to parseModeInfo for op 133, to parseSubPackage88 for op 136, and to
     * parseSubPackages otherwise. A negative n2 suppresses status replies.
     */
    public void handleSubPackages(final byte[] array, final int n, final int n2, final int n3, final int n4) {
        final LinkedList<byte[]> list = new LinkedList<byte[]>();
        int crc = 0;
        int n5 = 0;
        for (int i = n3; i < array.length; i += n5 + 6) {
            if (DspService.debugEnabled) {
                Log.i("AudioDebug", "addtional_package_offset:" + i + "" + array.length);
            }
            if (array.length - i < 6) {
                break;
            }
            n5 = ByteUtils.readUnsignedShort(array, i + 4);
            if (n5 > array.length - i - 6) {
                break;
            }
            final byte[] array2 = new byte[n5];
            System.arraycopy(array, i + 6, array2, 0, n5);
            list.add(array2);
            crc = this.crc16(array2, n5, crc);
        }
        if (n4 != crc) {
            if (n2 >= 0) {
                this.queueStatusReply(n2, (byte)3);
            }
            return;
        }
        if (n2 >= 0) {
            this.queueStatusReply(n2, (byte)0);
        }
        if (n == 133) {
            // parsed starts as false, so an empty list for op 133 never reaches receiveModeList.
            // The first sub-package that fails to parse stops the rest.
            boolean parsed = false;
            for (int j = 0; j < list.size(); ++j) {
                parsed = this.parseModeInfo(list.get(j));
                if (!parsed) {
                    break;
                }
            }
            if (!parsed) {
                return;
            }
            this.service.receiveModeList(this.modeNum, this.modeNames);
            return;
        }
        if (n == 136) {
            boolean parsed = false;
            for (int k = 0; k < list.size(); ++k) {
                parsed = this.parseSubPackage88(list.get(k));
                if (!parsed) {
                    break;
                }
            }
            if (!parsed) {
                return;
            }
            return;
        }
        for (int l = 0; l < list.size(); ++l) {
            this.parseSubPackages(n, n2, list.get(l));
        }
    }

    /**
     * Decodes an 8-bit sign-magnitude value: bit 7 is the sign and bits 0 to 6 are the magnitude,
     * so 0x85 gives -5. requestEqSetGain writes bands 3 and 4 in this form.
     */
    int decodeSignedGain(final int n) {
        final int n2 = n & 0x7F;
        if ((n & 0x80) == 0x80) {
            return 0 - n2;
        }
        return n2;
    }

    // Appends incoming bytes to the read buffer and parses every complete frame in it
    public int onDataReceived(final byte[] array, final int n, int length) {
        if (this.bufferPos >= this.bufferSize) {
            this.bufferPos = 0;
            Log.e("AudioDebug", "read buff is too small,give up the data read");
            return length;
        }
        if (this.bufferSize - this.bufferPos < length) {
            length = this.bufferSize - this.bufferPos;
        }
        System.arraycopy(array, n, this.buffer, this.bufferPos, length);
        this.bufferPos += length;
        // Each pass either returns to wait for more bytes or removes one complete frame from the
        // front and continues with whatever is left.
        while (this.bufferPos > 0) {
            if (!this.frameStarted) {
                // Looks for a signature at the buffer start. A byte is dropped and the check
                // repeated only when no signature matches and resyncAllowed is false.
                while (true) {
                    if (this.bufferPos < 4) {
                        return length;
                    }
                    if (this.regionEquals(this.buffer, 0, DspProtocolHandler.sendHeader, 0, 4)) {
                        this.signatureType = 1;
                    }
                    else if (this.regionEquals(this.buffer, 0, DspProtocolHandler.recvHeader, 0, 4)) {
                        this.signatureType = 2;
                    }
                    if (this.signatureType != 0 || this.resyncAllowed) {
                        this.frameStarted = true;
                        break;
                    }
                    Log.e("AudioDebug", "remove invalid data,0x:" + Integer.toHexString(this.buffer[0] & 0xFF));
                    System.arraycopy(this.buffer, 1, this.buffer, 0, this.bufferPos - 1);
                    this.bufferPos--;
                    this.skipInt(this.bufferPos);
                }
            }
            // Minimum frame length by type: 13 for a reply (signature, sequence, four bytes,
            // status), 15 for a command (up to the header length byte), and 6 otherwise. The
            // command's header length at byte 14 is added once those 15 bytes have arrived.
            int n2;
            if (this.signatureType == 2) {
                n2 = 13;
            }
            else if (this.signatureType == 1) {
                n2 = 15;
            }
            else {
                n2 = 6;
            }
            if (n2 > this.bufferSize) {
                Log.e("AudioDebug", "read buff is too small,give up the data read:" + n2);
                this.bufferPos = 0;
                return length;
            }
            if (this.bufferPos < n2) {
                if (DspService.verboseLogging) {
                    Log.i("AudioDebug", "return,wait data,pos:" + this.bufferPos + " msgLen:" + n2);
                }
                return length;
            }
            if (this.signatureType == 1) {
                n2 += this.buffer[14] & 0xFF;
            }
            if (this.bufferPos < n2) {
                if (DspService.verboseLogging) {
                    Log.i("AudioDebug", "return,wait data,pos:" + this.bufferPos + " msgLen:" + n2);
                }
                return length;
            }
            if (DspService.debugEnabled) {
                Log.i("AudioDebug", "msgLen:" + n2 + " signature_type:" + this.signatureTypeName(this.signatureType));
            }
            int int1;
            // Typed frames carry their sequence number in bytes 4 to 7; untyped frames use 0.
            if (this.signatureType != 0) {
                int1 = ByteUtils.readInt(this.buffer, 4);
            }
            else {
                int1 = 0;
            }
            int n4;
            // A reply is accepted only for the op at the head of the queue; without a match the
            // whole buffer is discarded. Replies to ops 128 and 144 have no additional data. For
            // other ops, a nonzero unsigned 16-bit flag at offset 8 adds a 6-byte sub-package
            // heading, with sub-packages starting at offset 13.
            if (this.signatureType == 2) {
                final int n3 = this.getPendingOpCode(int1);
                if (n3 == -1) {
                    Log.i("AudioDebug", "return,csw,no find op");
                    this.clearBuffer();
                    return length;
                }
                if (n3 != 128 && n3 != 144) {
                    n4 = ByteUtils.readUnsignedShort(this.buffer, 8);
                    if (DspService.verboseLogging) {
                        Log.i("AudioDebug", "addtional_package_flag:" + n4);
                    }
                    if (n4 != 0) {
                        n2 += 6;
                        if (this.addtionalOffset == 0) {
                            this.addtionalOffset = 13;
                            if (DspService.verboseLogging) {
                                Log.i("AudioDebug", "start,mAddtional_Package_Offset:" + this.addtionalOffset);
                            }
                        }
                        if (DspService.verboseLogging) {
                            Log.i("AudioDebug", "msgLen:" + n2);
                        }
                    }
                }
                else {
                    n4 = 0;
                }
            }
            else if (this.signatureType == 1) {
                n4 = ByteUtils.readInt(this.buffer, 8);
                if (DspService.verboseLogging) {
                    Log.i("AudioDebug", "addtional_package_flag:" + n4);
                }
                if (n4 != 0) {
                    if (this.addtionalOffset == 0) {
                        this.addtionalOffset = n2;
                        if (DspService.verboseLogging) {
                            Log.i("AudioDebug", "start,mAddtional_Package_Offset:" + this.addtionalOffset);
                        }
                    }
                    n2 += 6;
                    if (DspService.verboseLogging) {
                        Log.i("AudioDebug", "msgLen:" + n2);
                    }
                }
            }
            else {
                n4 = 0;
            }
            int allDataCrc;
            if (this.signatureType != 0) {
                // Once the 6-byte heading at addtionalOffset has arrived, its id, CRC and length
                // are read. The sub-package with id 65535 ends the frame, and its bytes 2 to 3
                // hold the all-data CRC. Any other id sets addtionalOffset to the length computed
                // so far and returns to wait for more data.
                if (n4 != 0) {
                    if (this.bufferPos < n2) {
                        if (DspService.verboseLogging) {
                            Log.i("AudioDebug", "return,wait data,pos:" + this.bufferPos + " msgLen:" + n2);
                        }
                        return length;
                    }
                    if (this.bufferPos < this.addtionalOffset + 6) {
                        return length;
                    }
                    final int packageId = ByteUtils.readUnsignedShort(this.buffer, this.addtionalOffset);
                    if (DspService.verboseLogging) {
                        Log.i("AudioDebug", "package_id:" + packageId);
                    }
                    if (packageId == 65535) {
                        allDataCrc = ByteUtils.readUnsignedShort(this.buffer, this.addtionalOffset + 2);
                        if (DspService.verboseLogging) {
                            Log.i("AudioDebug", "ALL_DATA_CRC:" + allDataCrc);
                        }
                    }
                    else {
                        allDataCrc = 0;
                    }
                    final int packageLen = ByteUtils.readUnsignedShort(this.buffer, this.addtionalOffset + 4);
                    if (DspService.verboseLogging) {
                        Log.i("AudioDebug", "addtional_package_len:" + packageLen);
                    }
                    n2 += packageLen;
                    if (this.bufferPos < n2) {
                        if (DspService.verboseLogging) {
                            Log.i("AudioDebug", "return,wait data,pos:" + this.bufferPos + " msgLen:" + n2);
                        }
                        return length;
                    }
                    this.addtionalOffset = n2;
                    if (DspService.verboseLogging) {
                        Log.i("AudioDebug", "one package,mAddtional_Package_Offset:" + this.addtionalOffset);
                    }
                    if (packageId != 65535) {
                        return length;
                    }
                }
                else {
                    allDataCrc = 0;
                }
            }
            else {
                // Untyped frames begin with a sub-package heading at offset 0 and follow the same
                // id rules.
                if (this.addtionalOffset == 0) {
                    this.addtionalOffset = 0;
                    if (DspService.verboseLogging) {
                        Log.i("AudioDebug", "start,mAddtional_Package_Offset:" + this.addtionalOffset);
                    }
                }
                if (this.bufferPos < this.addtionalOffset + 6) {
                    return length;
                }
                final int packageId = ByteUtils.readUnsignedShort(this.buffer, this.addtionalOffset);
                if (DspService.verboseLogging) {
                    Log.i("AudioDebug", "package_id:" + packageId);
                }
                if (packageId == 65535) {
                    allDataCrc = ByteUtils.readUnsignedShort(this.buffer, this.addtionalOffset + 2);
                    if (DspService.verboseLogging) {
                        Log.i("AudioDebug", "ALL_DATA_CRC:" + allDataCrc);
                    }
                }
                else {
                    allDataCrc = 0;
                }
                final int packageLen = ByteUtils.readUnsignedShort(this.buffer, this.addtionalOffset + 4);
                if (DspService.verboseLogging) {
                    Log.i("AudioDebug", "addtional_package_len:" + packageLen);
                }
                n2 += packageLen;
                if (DspService.verboseLogging) {
                    Log.i("AudioDebug", "one package,mAddtional_Package_Offset:" + this.addtionalOffset);
                }
                if (this.bufferPos < n2) {
                    if (DspService.verboseLogging) {
                        Log.i("AudioDebug", "return,wait data,pos:" + this.bufferPos + " msgLen:" + n2);
                    }
                    return length;
                }
                this.addtionalOffset = n2;
                if (DspService.verboseLogging) {
                    Log.i("AudioDebug", "one package,mAddtional_Package_Offset:" + this.addtionalOffset);
                }
                if (packageId != 65535) {
                    return length;
                }
            }
            // The frame is copied out, and the remainder shifted to the front, before parseMessage
            // runs, so parsing works on its own copy. bufferPos and the parser state are updated
            // afterwards.
            final byte[] array2 = new byte[n2];
            System.arraycopy(this.buffer, 0, array2, 0, n2);
            System.arraycopy(this.buffer, n2, this.buffer, 0, this.bufferPos - n2);
            this.parseMessage(array2, int1, this.signatureType, n4, allDataCrc);
            this.bufferPos -= n2;
            if (DspService.debugEnabled) {
                Log.i("AudioDebug", "finish frame,pos:" + this.bufferPos);
            }
            this.skipInt(this.bufferPos);
            // clearBuffer resets the per-frame state but also zeroes bufferPos, so the remaining
            // byte count is saved and restored around the call.
            final int remaining = this.bufferPos;
            this.clearBuffer();
            this.bufferPos = remaining;
        }
        return length;
    }

    /**
     * Name for a filter type byte, used only in log lines.
     */
    public String filterTypeName(final byte b) {
        if (b == 0) {
            return "allpass";
        }
        if (b == 1) {
            return "";
        }
        if (b == 2) {
            return "";
        }
        if (b == 3) {
            return "";
        }
        if (b == 4) {
            return "high 18db";
        }
        if (b == 5) {
            return "high 12db";
        }
        if (b == 6) {
            return "high 6db";
        }
        return "unknow";
    }

    /**
     * Drops every queued frame and any pending ack timeout. The receive buffer is left as it is;
     * clearAll clears it as well.
     */
    public void reset() {
        this.operatedList.clear();
        this.service.handler.removeCallbacks(this.ackTimeoutTask);
        this.waitingAck = false;
        this.ackRetryCount = 0;
    }

    /**
     * Builds the 13-byte reply payload: recvHeader, the sequence at bytes 4 to 7, bytes 8 to 11
     * left at 0, and the status at byte 12. This matches the length onDataReceived expects for a
     * type 2 frame, and the frame is then passed to enqueue.
     */
    public void addHeader(final Frame frame) {
        final byte[] array = new byte[13];
        System.arraycopy(DspProtocolHandler.recvHeader, 0, array, 0, 4);
        System.arraycopy(ByteUtils.toIntBytes(frame.sequence), 0, array, 4, 4);
        array[12] = frame.status;
        frame.setPayload(array);
        this.enqueue(frame);
    }

    public void requestBassBoostEnable(final boolean b) {
        Log.i("AudioDebug", "request_BassBoostEnable,bEnable:" + b);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[0]);
        frame.setState((byte)4);
        this.sendCommand(frame);
    }

    /**
     * Uses the same 12-byte block layout as parseEqBands, repeated for length/12 blocks. Bytes
     * past the last whole block are ignored, and fewer than 12 bytes do nothing. All blocks go to
     * applyMatrix as n-by-5 tables of gains and frequencies.
     */
    public void handleEqBands(final byte[] array) {
        if (array == null) {
            return;
        }
        final int n = array.length / 12;
        if (n == 0) {
            return;
        }
        final int[][] array2 = new int[n][5];
        final int[][] array3 = new int[n][5];
        final StringBuilder sb = new StringBuilder();
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            array2[i][0] = this.decodeGain((array[n2] & 0xFF) >> 3 & 0xFF);
            array3[i][0] = ((array[n2] & 0x7) << 8) + (array[n2 + 1] & 0xFF);
            sb.append("" + i);
            sb.append("");
            sb.append("gain:" + array2[i][0]);
            sb.append("freqs:" + array3[i][0]);
            sb.append("\n");
            final int n3 = n2 + 2;
            array2[i][1] = this.decodeGain((array[n3] & 0xFF) >> 3 & 0xFF);
            array3[i][1] = ((array[n3] & 0x7) << 8) + (array[n2 + 3] & 0xFF);
            sb.append("");
            sb.append("gain:" + array2[i][1]);
            sb.append("freqs:" + array3[i][1]);
            sb.append("\n");
            final int n4 = n2 + 4;
            array2[i][2] = this.decodeGain((array[n4] & 0xFF) >> 3 & 0xFF);
            array3[i][2] = ((array[n4] & 0x7) << 8) + (array[n2 + 5] & 0xFF);
            sb.append("");
            sb.append("gain:" + array2[i][2]);
            sb.append("freqs:" + array3[i][2]);
            sb.append("\n");
            array2[i][3] = this.decodeSignedGain(array[n2 + 6] & 0xFF);
            array3[i][3] = ((array[n2 + 7] & 0xFF) << 8) + (array[n2 + 8] & 0xFF);
            sb.append("");
            sb.append("gain:" + array2[i][3]);
            sb.append("freqs:" + array3[i][3]);
            sb.append("\n");
            array2[i][4] = this.decodeSignedGain(array[n2 + 9] & 0xFF);
            array3[i][4] = ((array[n2 + 10] & 0xFF) << 8) + (array[n2 + 11] & 0xFF);
            sb.append("");
            sb.append("gain:" + array2[i][4]);
            sb.append("freqs:" + array3[i][4]);
            sb.append("\n");
            n2 += 12;
        }
        Log.i("AudioDebug", sb.toString());
        this.service.applyMatrix(n, 5, array2, array3);
    }

    public void requestChannelSelect(final byte b) {
        Log.i("AudioDebug", "request_ChannalSelect,ch:" + b);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[] { -116, b });
        this.sendCommand(frame);
    }

    /**
     * Channel index 0 is sent as 31 and any other index as its low byte, followed by a 0 byte.
     */
    public void requestFilterReset(final int n) {
        Log.i("AudioDebug", "request_FiltersettingReset,chIndex:" + n);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        final byte[] array = new byte[3];
        array[0] = -113;
        if (n == 0) {
            array[1] = 31;
        }
        else {
            array[1] = (byte)(n & 0xFF);
        }
        array[2] = 0;
        frame.setHeader(array);
        this.sendCommand(frame);
    }

    /**
     * Idle means an empty queue, or a single pending op with code 144, the command-count query
     * answered through handleCmdNumReply. With two or more ops, the pending codes are logged and
     * false is returned.
     */
    public boolean isIdle() {
        final int size = this.operatedList.size();
        if (size == 0) {
            return true;
        }
        if (size == 1) {
            final int code = this.operatedList.get(0).getCode();
            Log.i("AudioDebug", "" + Integer.toHexString(code));
            return code == 144;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.operatedList.size(); ++i) {
            sb.append("" + Integer.toHexString(this.operatedList.get(i).getCode()));
            sb.append(",");
        }
        Log.i("AudioDebug", sb.toString());
        return false;
    }

    public void clearAll() {
        this.clearBuffer();
        this.reset();
    }

    public void requestEqReset(final byte b) {
        Log.i("AudioDebug", "request_EQReset,eqType:" + b);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[] { -120, 3, this.eqTypeCode(b) });
        frame.setState((byte)3);
        this.sendCommand(frame);
    }

    /**
     * Sends the head of the queue unless an ack is awaited. An active head is held back while the
     * service is enabled and its cmdNum is positive; otherwise pollOpList(false) is called first.
     * A head that expects an ack arms the timeout and stays queued until onAck or onAckTimeout,
     * and one that doesn't is removed right after sending. The return value is the remaining queue
     * size, which onAck uses to decide whether to refill.
     */
    public int pollAndSend() {
        synchronized (this.queueLock) {
            if (this.operatedList.size() > 0) {
                if (this.waitingAck) {
                    Log.i("AudioDebug", "pollingOperatedListAndSend,mbWaitAck");
                    return this.operatedList.size();
                }
                final Frame first = this.operatedList.getFirst();
                if (first.active) {
                    if (this.service.enabled && this.service.cmdNum > 0) {
                        Log.i("AudioDebug", "delay send,mCmdNum:" + this.service.cmdNum);
                        return this.operatedList.size();
                    }
                    this.service.pollOpList(false);
                }
                this.sendToDevice(first);
                if (first.isFlagSet()) {
                    this.service.handler.postDelayed(this.ackTimeoutTask, this.timeoutMs);
                    this.waitingAck = true;
                }
                else {
                    this.operatedList.removeFirst();
                }
            }
            return this.operatedList.size();
        }
    }

    /**
     * Commands starting with -120 use byte 1 as a sub-command: 0 to select (here), 1 to set gain,
     * 3 to reset. Byte 2 is the one-hot preset bit from eqTypeCode.
     */
    public void requestEqSelect(final byte b) {
        Log.i("AudioDebug", "request_EQSelect,eqType:" + b);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[] { -120, 0, this.eqTypeCode(b) });
        frame.setState((byte)0);
        this.sendCommand(frame);
    }

    public void requestEqSave() {
        Log.i("AudioDebug", "request_EQSave");
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[0]);
        frame.setState((byte)2);
        this.sendCommand(frame);
    }

    public void requestModeSwitch(final byte b) {
        Log.i("AudioDebug", "request_ModeSwitch:" + b);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[] { -124, b });
        this.sendCommand(frame);
    }

    /**
     * The frame is marked inactive, so enqueue puts it at the front of the queue, ahead of pending
     * ops.
     */
    public void requestFirmwareQuery() {
        Log.i("AudioDebug", "request_QueryFirmwareCmdSend");
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.active = false;
        frame.setHeader(new byte[0]);
        this.sendCommand(frame);
    }

    /**
     * The header is three bytes: 1, the mode b, then 1.
     */
    public void requestModeData(final byte b) {
        Log.i("AudioDebug", "request_QueryModeData:" + b);
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        final byte[] array = { b, 1 };
        final byte[] array2 = new byte[1 + array.length];
        array2[0] = 1;
        System.arraycopy(array, 0, array2, 1, array.length);
        frame.setHeader(array2);
        this.sendCommand(frame);
    }

    public void requestModeNum() {
        Log.i("AudioDebug", "request_QueryModeNum");
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[0]);
        this.sendCommand(frame);
    }

    public void requestVersion() {
        Log.i("AudioDebug", "request_QueryVersion");
        final Frame frame = new Frame();
        frame.code = 1;
        frame.sequence = this.sequence++;
        frame.offset = 0;
        frame.flags = 1;
        frame.setHeader(new byte[0]);
        this.sendCommand(frame);
    }
}
