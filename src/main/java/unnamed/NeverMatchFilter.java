/*
 * Filter that rejects every SvgReference; its label serves only as the toString result.
 */
package unnamed;

public final class NeverMatchFilter implements Filter {
    public final String label;

    public NeverMatchFilter(String label) {
        this.label = label;
    }

    @Override
    public final boolean matches(SvgReference element) {
        return false;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
