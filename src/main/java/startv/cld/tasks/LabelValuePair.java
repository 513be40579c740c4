/*
 * Same shape as LabelValue: two mutable strings, first and second, both null until set, with no
 * other behaviour.
 */
package startv.cld.tasks;

public class LabelValuePair {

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
