/*
 * Holds the integer IDs used by the keyboard screens and builds two lookup tables from them.
 * initKeyMaps fills shuffledDigitMap, which pairs each of the ten digit-key IDs with a digit in an
 * order drawn from SecureRandom. It also fills letterKeyMap, which pairs a separate range of key
 * IDs with the characters 0-9 and a-z in a fixed order. The view-ID constants carry the same
 * values that KeyBoardLayoutFactory.buildLayout assigns to its views. shuffledDigitMap stays empty
 * until initKeyMaps runs, and a later call reshuffles and overwrites the same ten entries.
 */
package cn.org.bjca.signet.keyboard;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class KeyMap {

    /**
     * These are key IDs for a full keyboard. The digits 1 to 9 then 0 take consecutive values, and
     * the letters take consecutive values in QWERTY row order: q through p, a through l, then z
     * through m.
     */
    private static int digitKey1 = 805371905;
    private static int digitKey2 = 805371906;
    private static int digitKey3 = 805371907;
    private static int digitKey4 = 805371908;
    private static int digitKey5 = 805371909;
    private static int digitKey6 = 805371910;
    private static int digitKey7 = 805371911;
    private static int digitKey8 = 805371912;
    private static int digitKey9 = 805371913;
    private static int digitKey0 = 805371914;
    private static int keyQ = 805437440;
    private static int keyW = 805437441;
    private static int keyE = 805437442;
    private static int keyR = 805437443;
    private static int keyT = 805437444;
    private static int keyY = 805437445;
    private static int keyU = 805437446;
    private static int keyI = 805437447;
    private static int keyO = 805437448;
    private static int keyP = 805437449;
    private static int keyA = 805437450;
    private static int keyS = 805437451;
    private static int keyD = 805437452;
    private static int keyF = 805437453;
    private static int keyG = 805437454;
    private static int keyH = 805437455;
    private static int keyJ = 805437456;
    private static int keyK = 805437457;
    private static int keyL = 805437458;
    private static int keyZ = 805437459;
    private static int keyX = 805437460;
    private static int keyC = 805437461;
    private static int keyV = 805437462;
    private static int keyB = 805437463;
    private static int keyN = 805437464;
    private static int keyM = 805437465;
    /**
     * These IDs equal the ones buildLayout sets on its title, forgot-PIN button, PIN boxes, digit
     * keys, icon keys and key areas.
     */
    private static int titleViewId = 536870912;
    private static int forgetPinButtonId = 536870916;
    private static int pinInputId1 = 553648128;
    private static int pinInputId2 = 553648129;
    private static int pinInputId3 = 553648130;
    private static int pinInputId4 = 553648131;
    private static int pinInputId5 = 553648132;
    private static int pinInputId6 = 553648133;
    /**
     * digitButtonId0 through digitButtonId9 are consecutive, which initKeyMaps relies on when it
     * computes digitButtonId0 + i.
     */
    private static int digitButtonId0 = 536875008;
    private static int digitButtonId1 = 536875009;
    private static int digitButtonId2 = 536875010;
    private static int digitButtonId3 = 536875011;
    private static int digitButtonId4 = 536875012;
    private static int digitButtonId5 = 536875013;
    private static int digitButtonId6 = 536875014;
    private static int digitButtonId7 = 536875015;
    private static int digitButtonId8 = 536875016;
    private static int digitButtonId9 = 536875017;
    private static int helpIconButtonId = 536879104;
    private static int blankButtonId = 536879105;
    private static int imageKeyId = 536879106;
    private static int iconKeyAreaId = 537067526;
    private static int rightKeyAreaId = 537067527;
    private static int mainKeyAreaId = 537067525;
    /**
     * This map is static, and repeated initKeyMaps calls put the same 36 keys again (10 digits
     * plus 26 letters), so it never grows past 36 entries.
     */
    private static Map<Integer, Character> letterKeyMap = new HashMap<Integer, Character>();
    /**
     * This static map goes from digit-key view ID to the digit assigned to that key; it is empty
     * until initKeyMaps runs.
     */
    public static final Map<Integer, Character> shuffledDigitMap = new HashMap();

    public static void initKeyMaps() {
        char[] keyCodes = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        Random random = new SecureRandom();
        // Shuffle the digits so each digit button gets a random digit
        for (int i = 0; i < 10; i++) {
            // Each position i is swapped with a random index from 0 to 9, possibly itself. Swaps
            // only exchange entries, so the array still holds each digit exactly once.
            int swapIndex = random.nextInt(10);
            char temp = keyCodes[i];
            keyCodes[i] = keyCodes[swapIndex];
            keyCodes[swapIndex] = temp;
        }
        // Key IDs are digitButtonId0 + i, so the key labelled 0 gets keyCodes[0], the key labelled
        // 1 gets keyCodes[1], and so on. For example, if the shuffle leaves '7' at index 3, then
        // ID 536875011, the key labelled 3, maps to '7'.
        for (int i = 0; i < 10; i++) {
            shuffledDigitMap.put(digitButtonId0 + i, keyCodes[i]);
        }
        // The full-keyboard table is fixed and not shuffled.
        KeyMap.letterKeyMap.put(digitKey1, '1');
        KeyMap.letterKeyMap.put(digitKey2, '2');
        KeyMap.letterKeyMap.put(digitKey3, '3');
        KeyMap.letterKeyMap.put(digitKey4, '4');
        KeyMap.letterKeyMap.put(digitKey5, '5');
        KeyMap.letterKeyMap.put(digitKey6, '6');
        KeyMap.letterKeyMap.put(digitKey7, '7');
        KeyMap.letterKeyMap.put(digitKey8, '8');
        KeyMap.letterKeyMap.put(digitKey9, '9');
        KeyMap.letterKeyMap.put(digitKey0, '0');
        KeyMap.letterKeyMap.put(keyQ, 'q');
        KeyMap.letterKeyMap.put(keyW, 'w');
        KeyMap.letterKeyMap.put(keyE, 'e');
        KeyMap.letterKeyMap.put(keyR, 'r');
        KeyMap.letterKeyMap.put(keyT, 't');
        KeyMap.letterKeyMap.put(keyY, 'y');
        KeyMap.letterKeyMap.put(keyU, 'u');
        KeyMap.letterKeyMap.put(keyI, 'i');
        KeyMap.letterKeyMap.put(keyO, 'o');
        KeyMap.letterKeyMap.put(keyP, 'p');
        KeyMap.letterKeyMap.put(keyA, 'a');
        KeyMap.letterKeyMap.put(keyS, 's');
        KeyMap.letterKeyMap.put(keyD, 'd');
        KeyMap.letterKeyMap.put(keyF, 'f');
        KeyMap.letterKeyMap.put(keyG, 'g');
        KeyMap.letterKeyMap.put(keyH, 'h');
        KeyMap.letterKeyMap.put(keyJ, 'j');
        KeyMap.letterKeyMap.put(keyK, 'k');
        KeyMap.letterKeyMap.put(keyL, 'l');
        KeyMap.letterKeyMap.put(keyZ, 'z');
        KeyMap.letterKeyMap.put(keyX, 'x');
        KeyMap.letterKeyMap.put(keyC, 'c');
        KeyMap.letterKeyMap.put(keyV, 'v');
        KeyMap.letterKeyMap.put(keyB, 'b');
        KeyMap.letterKeyMap.put(keyN, 'n');
        KeyMap.letterKeyMap.put(keyM, 'm');
    }

}
