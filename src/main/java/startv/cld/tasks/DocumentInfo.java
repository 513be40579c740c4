/*
 * Holds a name, a value string and an int count; DocumentUploadTask uploads the value under the
 * name and reports the count as that item's progress.
 */
package startv.cld.tasks;

public class DocumentInfo {

    private String name;

    private String value;

    private int count;

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String uri) {
        this.value = uri;
    }

    public int getCount() {
        return count;
    }

}
