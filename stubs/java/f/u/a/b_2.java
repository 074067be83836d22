/* Stand-in for the library callback type that CongratulationsDialog accepts and never calls. */
package f.u.a;

public interface b_2 {
}
