package com.zaldavan.geno;

public class ObjectState
{
  int id;
  int pregnancy;
  String memo;
  boolean master;
  int sex;
  String age;
  boolean alive;
  boolean adopted;
  
  int prevSex = -1;
  int prevPregnancy = -1;
  
  
  ObjectState(int id, int pregnancy, String memo, boolean master, 
	      int sex, String age, boolean alive)
  {
	  super();
	  this.id = id;
	  this.pregnancy = pregnancy;
	  this.memo = new String(memo);
	  this.master = master;
	  this.sex = sex;
	  this.age = age;
	  this.alive = alive;
	  this.adopted = false;
  }
  
  ObjectState()
  {
	  super();
	  id = 0;
	  pregnancy = 0;
	  this.memo = new String("");
	  master = false;
	  sex = 1;
	  this.age = "";
	  this.alive = true;
	  this.adopted = false;
  }

public int getId() {
	return id;
}

public void setId(int id) {
	this.id = id;
}

public int getPregnancy() {
	return pregnancy;
}

/**
 * Keeps the old pregnancy in prevPregnancy. A pregnancy of 2 or more clears alive, while 0 or 1
 * sets it; any positive pregnancy clears adopted.
 */
public void setPregnancy(int pregnancy) {
	prevPregnancy = this.pregnancy;
	this.pregnancy = pregnancy;
	if (pregnancy > 1)
		alive = false;
	if(pregnancy > 0)
		adopted = false;
	if (pregnancy < 2)
		alive = true;
}

public String getMemo() {
	return memo;
}

public void setMemo(String memo) {
	this.memo = new String(memo);
}

public boolean isMaster() {
	return master;
}

public void setMaster(boolean master) {
	this.master = master;
}

public int getSex() {
	return sex;
}

public void setSex(int sex) {
	prevSex = this.sex;
	this.sex = sex;
}

public String getAge() {
	return age;
}

public void setAge(String age) {
	this.age = age;
}

public boolean isAlive() {
	return alive;
}

/**
 * Ignored while pregnancy is above 1, so alive stays off then.
 */
public void setAlive(boolean alive) 
{
	if (this.pregnancy > 1)
		return;
	this.alive = alive;
}

/**
 * Marking adopted resets pregnancy to 0 and turns alive back on when the pregnancy was above 2.
 */
public void setAdopted(boolean adopted)
{
	if (adopted == true)
	{
		if (this.pregnancy > 2)
			alive = true; 
		pregnancy = 0;
	}
	this.adopted = adopted;
}

public boolean isAdopted()
{
	return this.adopted;
}

  
public int getPrevSex()
{
	return prevSex;
}

 
public int getPrevPregnancy()
{
	return prevPregnancy;
}

  
}
