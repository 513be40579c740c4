/*
 * Mutable pair of two strings, first and second, both null until set, with no equals or hashCode
 * override.
 */
package startv.cld.tasks;

public class LabelValue {

    private String first;

    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

}
