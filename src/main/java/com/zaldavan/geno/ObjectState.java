package com.zaldavan.geno;

public class ObjectState
{
  int index;
  int count;
  String label;
  boolean enabled;
  int level;
  String tag;
  boolean flagOn;
  boolean done;
  
  int prevLevel = -1;
  int prevCount = -1;
  
  
  ObjectState(int index, int count, String label, boolean enabled, 
	      int level, String tag, boolean flagOn)
  {
	  super();
	  this.index = index;
	  this.count = count;
	  this.label = new String(label);
	  this.enabled = enabled;
	  this.level = level;
	  this.tag = tag;
	  this.flagOn = flagOn;
	  this.done = false;
  }
  
  ObjectState()
  {
	  super();
	  index = 0;
	  count = 0;
	  this.label = new String("");
	  enabled = false;
	  level = 1;
	  this.tag = "";
	  this.flagOn = true;
	  this.done = false;
  }

public int getIndex() {
	return index;
}

public void setIndex(int index) {
	this.index = index;
}

public int getCount() {
	return count;
}

/**
 * Keeps the old count in prevCount. A count of 2 or more clears flagOn, while 0 or 1 sets it; any
 * positive count clears done.
 */
public void setCount(int count) {
	prevCount = this.count;
	this.count = count;
	if (count > 1)
		flagOn = false;
	if(count > 0)
		done = false;
	if (count < 2)
		flagOn = true;
}

public String getLabel() {
	return label;
}

public void setLabel(String label) {
	this.label = new String(label);
}

public boolean isEnabled() {
	return enabled;
}

public void setEnabled(boolean enabled) {
	this.enabled = enabled;
}

public int getLevel() {
	return level;
}

public void setLevel(int level) {
	prevLevel = this.level;
	this.level = level;
}

public String getTag() {
	return tag;
}

public void setTag(String tag) {
	this.tag = tag;
}

public boolean isFlagOn() {
	return flagOn;
}

/**
 * Ignored while count is above 1, so the flag stays off then.
 */
public void setFlagOn(boolean flag) 
{
	if (this.count > 1)
		return;
	this.flagOn = flag;
}

/**
 * Marking done resets count to 0 and turns flagOn back on when the count was above 2.
 */
public void setDone(boolean done)
{
	if (done == true)
	{
		if (this.count > 2)
			flagOn = true; 
		count = 0;
	}
	this.done = done;
}

public boolean isDone()
{
	return this.done;
}

  
public int getPrevLevel()
{
	return prevLevel;
}

 
public int getPrevCount()
{
	return prevCount;
}

  
}
