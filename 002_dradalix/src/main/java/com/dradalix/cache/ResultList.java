/*
 * Append-only singly linked list of result rows; tail makes each add constant time, and toText
 * joins every row's third value with newlines.
 */
package com.dradalix.cache;

public class ResultList {
	public ResultNode head;
	private ResultNode tail;
	int size;

	 public ResultList(){
	 }
	 public void add(Object resultValues[]){
	  ResultNode node=new ResultNode();
	  node.values=resultValues;
	  if(head==null) head=node;
	  else tail.next=node;
	  tail=node;
	  size++;
	 }
	 public String toText(){
	  String result="";
	  ResultNode current=head;
	  int i=1;
	  while(current!=null){
	   result+=current.values[2]+"\n";
	   current=current.next;
	  }
	  return result;
	 }

}
