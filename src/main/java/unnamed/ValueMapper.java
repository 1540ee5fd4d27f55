/*
 * Named base for get; the default set hands the Integer-cast number to Validator.validate.
 */
package unnamed;

public abstract class ValueMapper {

    public final String name;

    public ValueMapper(String s) {
        name = s;
    }

    public void set(Object obj, Number number) {
        Validator.validate((Integer) number);
    }

    public abstract Object get(Object obj);
}
