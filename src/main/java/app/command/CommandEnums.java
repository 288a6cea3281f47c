package app.command;

public abstract class CommandEnums {
    /**
     * How a bitmap's pixels become dots: Threshold prints a pixel when it is darker than the middle.
     */
    public enum Mode {
        Threshold
    }

    public enum Alignment {
        Left
    }
}
