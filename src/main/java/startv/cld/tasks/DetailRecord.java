package startv.cld.tasks;

/**
 * Plain record holding a name, value, type, date, owner and reference. Every field is null until
 * its setter runs.
 */
public class DetailRecord {
	private String name, value, type, date, owner, reference;

	public String getName() {
		return name;
	}

	public void setName(String str) {
		name = str;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String str) {
		value = str;
	}

	public String getType() {
		return type;
	}

	public void setType(String str) {
		type = str;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String str) {
		date = str;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String str) {
		owner = str;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String ref) {
		reference = ref;
	}
}
