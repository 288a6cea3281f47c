/*
 * Holds fixed integer identifiers as public static fields.
 */
package app.printer;

public abstract class IntegerIds
{
    public static int connect = 2131296333;
    public static int pairedList = 2131296378;
    public static int foundList = 2131296379;
    public static int foundContainer = 2131296381;
}
