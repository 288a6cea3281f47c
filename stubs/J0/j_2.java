// Stand-in for the Flutter engine's method call, under the name PrintPlugin uses: a is the method
// name, b its arguments.
package J0;

public final class j_2 {
    public final String a;
    public final Object b;

    public j_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
