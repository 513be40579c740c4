/*
 * Plain holder for a task category's numeric id and display name, the element type of the list
 * TaskCategoriesTask delivers.
 */
package startv.cld.tasks;

public class TaskCategory {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
