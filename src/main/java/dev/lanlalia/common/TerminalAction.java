/*
 * Integer codes for the requests a terminal can send, from a plain query through withdrawals and
 * deposits to clearing and refilling the crafting grid; the private constructor stops anyone
 * creating instances.
 */
package dev.lanlalia.common;

/** Action IDs for terminal requests. */
public final class TerminalAction {
    public static final int QUERY = 0;
    public static final int WITHDRAW_STACK = 1;
    public static final int DEPOSIT_CURSOR = 2;
    public static final int DEPOSIT_HELD = 3;
    public static final int DEPOSIT_ALL = 4;
    public static final int WITHDRAW_ONE = 5;
    public static final int WITHDRAW_TO_INVENTORY = 6;
    public static final int CLEAR_CRAFTING = 7;
    public static final int REFILL_CRAFTING = 8;

    private TerminalAction() {}
}
