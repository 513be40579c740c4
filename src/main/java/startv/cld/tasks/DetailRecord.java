/*
 * Mutable holder for one detail entry: name, value, type, date, owner and reference, all strings.
 * Setters store values without checks and getters return the stored value, so any unset field
 * reads as null.
 */
package startv.cld.tasks;

public class DetailRecord {
	private String name, value, type, date, owner, reference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
