/*
 * Holds one shared key string, "TYPE", as a constant.
 */
package devapp.scalej;

public class Const {

    public static final String TYPE_STRING = "TYPE";

}
