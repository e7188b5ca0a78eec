/*
 * Holds a class id and name, and its toString gives a two-line debug form.
 */
package com.ralsarex.mobile72.ah.hs.data;

/**
 * 老师任教的一个班级。The name has the form school-grade-class, e.g. "一中-高一-1班".
 */
public class TeacherClass extends BaseData {

	private static final long serialVersionUID = 3036986709462501238L;

	private long id;
	private String name;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// No separator follows a label, so id 5 and name "A" give "id5\r\nnameA\r\n".
		sb.append("id").append(id).append("\r\n");
		sb.append("name").append(name).append("\r\n");
		return sb.toString();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
