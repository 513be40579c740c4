package startv.cld.tasks;

/**
 * One case stage; id is 0 and the title null until set. setName and setTitle write the same
 * field, which getTitle reads.
 */
public class Stage {

    private int id;

    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
