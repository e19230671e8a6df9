package com.quavatec.android.client.command;

import com.quavatec.android.client.BleTestBase;
import com.quavatec.android.client.CodecUtils;
import com.quavatec.android.client.model.DoorKey;
import com.quavatec.android.client.model.LockVersion;
import com.quavatec.android.client.service.DBOperatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommandFramesTest extends BleTestBase {

    /**
     * The two shorts appear big-endian in the V3 header, so 0x0102 and 0x0304 become bytes
     * 1,2,3,4.
     */
    private static final LockVersion V3 = new LockVersion((byte) 4, (byte) 2, (byte) 1, (short) 0x0102, (short) 0x0304);
    private static final LockVersion V4 = new LockVersion((byte) 5, (byte) 3, (byte) 1, (short) 0, (short) 1);

    @Test
    public void frameBuiltWithSetDataReadsBack() {
        Command sent = new Command(Command.VERSION_LOCK_V2);
        sent.setCommand(Command.V2_COMM_UNLOCK);
        sent.setData("0123456789 1".getBytes());
        byte[] frame = sent.buildCommand();
        // 6 header bytes, 12 data bytes and 1 checksum byte make 19.
        assertEquals(6 + 12 + 1, frame.length);
        Command read = new Command(frame);
        assertTrue(read.isChecksumValid());
        assertEquals(Command.V2_COMM_UNLOCK, read.getCommand());
        assertArrayEquals("0123456789 1".getBytes(), read.getData());
        // Flipping one bit at index 8, the third data byte, must break the checksum.
        frame[8] ^= 1;
        assertTrue(!new Command(frame).isChecksumValid());
    }

    @Test
    public void builderFrameIsWrittenIn20ByteChunksEndingInCrLf() throws Exception {
        connect();
        int before = lock.chunks.size();
        // The payload is the two times joined by a space, 21 bytes, so the frame is 28 bytes.
        CommandUtils.V2_Check_User_Time("1512241030", "1612241030", (byte) 3);
        byte[] last = lock.frames.get(lock.frames.size() - 1);
        assertEquals(6 + 21 + 1, last.length);
        // 28 bytes plus CRLF make 30, sent as one 20-byte chunk and one 10-byte chunk.
        assertEquals(2, lock.chunks.size() - before);
        assertEquals(20, lock.chunks.get(before).length);
        byte[] end = lock.chunks.get(before + 1);
        assertEquals(last.length + 2 - 20, end.length);
        assertEquals('\r', end[end.length - 2]);
        assertEquals('\n', end[end.length - 1]);
        assertArrayEquals("1512241030 1612241030".getBytes(), new Command(last).getData());
    }

    @Test
    public void v1AndV2BuildersEncodeTheirPayload() throws Exception {
        connect();
        CommandUtils.setManualLock(true, Command.VERSION_LOCK_V1);
        assertFrame(1, 0x4D, new byte[] {1});
        // The admin password is left-padded with '0' to ten characters.
        CommandUtils.V2_Check_Admin("123".getBytes(), Command.VERSION_LOCK_V2);
        assertFrame(3, 0x41, "0000000123".getBytes());
        CommandUtils.initializationCheck(true, Command.VERSION_LOCK_V2);
        assertFrame(3, 0x45, new byte[] {1});
        // An unrecognised version byte is still written to frame byte 2.
        CommandUtils.initializationCheck(true, (byte) 5);
        assertEquals(5, lastFrame()[2]);
    }

    @Test
    public void switcherBuildersSendPlainSixBytes() throws Exception {
        connect();
        CommandUtils.initializationCheck(true, Command.VERSION_SWITCHER_V1);
        assertFrame(2, 0x45, new byte[6]);
        CommandUtils.switcherSetPin("1234", Command.VERSION_SWITCHER_V1);
        // The switcher PIN is padded with zero bytes to six.
        assertFrame(2, 0x4D, new byte[] {'1', '2', '3', '4', 0, 0});
    }

    @Test
    public void v3AndV4BuildersWriteTheVersionHeader() throws Exception {
        connect();
        CommandUtils.V3_Unlock(V3, "1000", (byte) 1);
        byte[] frame = lastFrame();
        // The frame opens with 0x7F 0x5A, then the version bytes, the two shorts and command 0x47.
        assertArrayEquals(new byte[] {0x7F, 0x5A, 4, 2, 1, 1, 2, 3, 4, 0x47}, Arrays.copyOf(frame, 10));
        // The payload puts "1000" as a four-byte big-endian int (0x000003E8), followed by the last
        // argument.
        assertArrayEquals(new byte[] {0, 0, 3, (byte) 0xE8, 1}, Arrays.copyOfRange(frame, 12, frame.length - 1));
        CommandUtils.V4_Check_Admin(V4, "1234".getBytes(), 0x012345);
        // The password goes to ten digit values left-padded with 0, and 0x012345 follows as three
        // big-endian bytes.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 1, 0x23, 0x45}, headerPayload(lastFrame()));
        CommandUtils.V4_Set__Admin_ps(V4, "123");
        // A short admin password is filled out to ten bytes with 0xFF (-1).
        assertArrayEquals(new byte[] {1, 2, 3, -1, -1, -1, -1, -1, -1, -1}, headerPayload(lastFrame()));
        CommandUtils.V4_Set__Admin_ps(V4, "0123456789");
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, headerPayload(lastFrame()));
        CommandUtils.V4_SYN_PWD(V4, new byte[28], 0x0102);
        byte[] syn = headerPayload(lastFrame());
        assertEquals(30, syn.length);
        // The trailing short 0x0102 is written low byte first.
        assertEquals(2, syn[28]);
        assertEquals(1, syn[29]);
    }

    @Test
    public void wcBuildersUseTheFixedHeaderAndEncodeTheirPayload() throws Exception {
        connect();
        CommandUtils.V4_WC_Check_User_Time("1512241030", "1612241030", (byte) 5, 7);
        byte[] frame = lastFrame();
        // Bytes 2 to 9 are the fixed header, ending in command 0x55.
        assertArrayEquals(new byte[] {5, 1, 1, 0, 1, 0, 1, 0x55}, Arrays.copyOfRange(frame, 2, 10));
        // Frame byte 10 is the value decodeWithEncrypt uses to decode the payload.
        byte[] data = CodecUtils.decodeWithEncrypt(headerPayload(frame), frame[10]);
        // Each time becomes five bytes, and the count 7 follows in three big-endian bytes.
        assertArrayEquals(new byte[] {15, 12, 24, 10, 30, 16, 12, 24, 10, 30, 0, 0, 7}, data);
    }

    @Test
    public void adminManageKeyboardPwdEncryptsWithTheStoredAesKey() throws Exception {
        byte[] aes = "0123456789abcdef".getBytes();
        DoorKey key = new DoorKey();
        // The key is stored under the lock MAC, so the builder finds this AES key for the
        // connected lock.
        key.setLockName(MAC);
        key.setAesKey(aes);
        new DBOperatorService(app).updateDoorKey(key);
        connect();
        // Operation 2, type 1: operation, type, password length, then the password characters.
        CommandUtils.adminManageKeyboardPwd(V4, (byte) 2, (byte) 1, "1234", 0, null, null);
        assertArrayEquals(new byte[] {2, 1, 4, '1', '2', '3', '4'}, decrypt(aes));
        // Operation 1 carries only its operation byte.
        CommandUtils.adminManageKeyboardPwd(V4, (byte) 1, (byte) 0, null, 0, null, null);
        assertArrayEquals(new byte[] {1}, decrypt(aes));
        // Type 2 adds 258 after the password as four big-endian bytes: 0,0,1,2.
        CommandUtils.adminManageKeyboardPwd(V4, (byte) 2, (byte) 2, "12", 258, null, null);
        assertArrayEquals(new byte[] {2, 2, 2, '1', '2', 0, 0, 1, 2}, decrypt(aes));
        // Type 3 adds the two times, five bytes each.
        CommandUtils.adminManageKeyboardPwd(V4, (byte) 2, (byte) 3, "12", 0, "1512241030", "1612241030");
        assertArrayEquals(new byte[] {2, 3, 2, '1', '2', 15, 12, 24, 10, 30, 16, 12, 24, 10, 30}, decrypt(aes));
        CommandUtils.adminManageKeyboardPwd(V4, (byte) 3, (byte) 1, "99", 0, null, null);
        assertArrayEquals(new byte[] {3, 1, 2, '9', '9'}, decrypt(aes));
    }

    private byte[] decrypt(byte[] aes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes, "AES"));
        return cipher.doFinal(headerPayload(lastFrame()));
    }

    private byte[] lastFrame() {
        return lock.frames.get(lock.frames.size() - 1);
    }

    private static byte[] headerPayload(byte[] frame) {
        // Frame byte 11 is the payload length, read unsigned, and the payload starts at byte 12.
        return Arrays.copyOfRange(frame, 12, 12 + (frame[11] & 0xFF));
    }

    private void assertFrame(int reserved, int command, byte[] data) {
        Command read = new Command(lastFrame());
        assertTrue(read.isChecksumValid());
        // reserved is the protocol byte that the builder writes into the frame.
        assertEquals(reserved, read.reserved);
        assertEquals(command, read.getCommand());
        assertArrayEquals(data, read.getData());
    }
}
