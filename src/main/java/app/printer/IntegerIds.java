package app.printer;

public abstract class IntegerIds
{
    /**
     * Public and not final, so any code can reassign these values.
     */
    public static int idOne = 2131296333;
    public static int idTwo = 2131296378;
    public static int idThree = 2131296379;
    public static int idFour = 2131296381;
}
