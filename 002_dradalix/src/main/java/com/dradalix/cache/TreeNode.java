/*
 * Cache node read from a DataSource: offset, length, a record chain, then a four-cell value row.
 * Nodes can also join a circular doubly linked list.
 */
package com.dradalix.cache;

import java.io.IOException;

public class TreeNode {
	public int offset=-1;
    public int length;
    public int rowCount;
    protected BlockCache info;
    protected Object[] values;
    TreeNode next;
    TreeNode prev;
    int level;
	static final int NO_INDEX = -1;
	protected Record firstRecord;
	public TreeNode(){}
	public TreeNode(DataSource datasource, BlockCache blockCache)throws IOException{
		Record prev=null;
		// Each read consumes the stream where the previous one stopped, so this order must match
		// the stored layout.
		offset=datasource.readInt2();
		length=datasource.readChar();
		int recordCount=1;
		info=blockCache;
		rowCount=info.ownerId;
		firstRecord=Record.read(this, datasource, 0);
		prev=firstRecord;
		// recordCount is 1, so this loop never runs and the chain holds only firstRecord.
		for(int i=1; i < recordCount; i++){
			prev.nextInRow=Record.read(this, datasource, i);
			prev=prev.nextInRow;
		}
		values=datasource.readRecord(new int[]{4,12,12,4});
		setOffset(offset);
	}
	// inserts this node into a circular list after tn, or starts a new list
	void linkAfter(TreeNode tn){
		if(tn == null){ 
			prev = this;
			next = this;
		}
		else{
			prev = tn;
			next = tn.next;
			tn.next = this;
			next.prev = this;
		}
	}
	TreeNode unlink() throws CodecException{
		TreeNode tn = prev;
		next.prev = prev;
		prev.next = next;
		next = null;
		prev = null;
		// A node that was alone points to itself, so unlinking it empties the list.
		if(tn == this)
			return null;
		else
			return tn;
	}
	boolean hasMatch() throws CodecException{
		for(Record record=firstRecord; record != null; record = record.nextInRow){
			if(record.isActive())
				return true;
		}
		return false;
	}
	void setOffset(int i){
		offset=i;
	}
	Record recordAt(int i){
		Record record=firstRecord;
		// Walks i links; an i equal to the chain length yields null.
		for(; i-- > 0; record = record.nextInRow);
		return record;
	}
	public Object[] getValues(){
		return values;
	}
	public BlockCache getInfo(){
		return info;		
	}
}
