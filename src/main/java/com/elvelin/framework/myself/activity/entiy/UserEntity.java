/*
 * Holds five public String fields with no accessors, read and written directly, and is
 * Serializable; toString wraps each value in single quotes, so a null prints as 'null'.
 */
package com.elvelin.framework.myself.activity.entiy;

import java.io.Serializable;

public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Name;
	public String LevelID;
	public String LevelName;
	public String OrganID;
	public String OrganName;

	@Override
	public String toString() {
		return "UserEntity{" +
				"Name='" + Name + '\'' +
				", LevelID='" + LevelID + '\'' +
				", LevelName='" + LevelName + '\'' +
				", OrganID='" + OrganID + '\'' +
				", OrganName='" + OrganName + '\'' +
				'}';
	}
}
