/*
 * Cursor over a WordIndex: current, currentValues and currentNode hold the record being visited,
 * and the filters decide which records count. seek places the cursor and advance moves it in key
 * order. Both return false and clear the row state once startFilter fails or the records run out.
 * search instead finds one exact word and returns it as a one-row ResultList.
 */
package com.dradalix.cache;

public class WordSearcher {
	private WordIndex index;
	TreeNode currentNode;
	public Object[] currentValues;
	public Record current;
	private QueryNode rangeFilter;
	private QueryNode startFilter;
	public QueryNode[] filters;
	public QueryNode matchFilter;
	QueryNode limitFilter;
	private Object[] emptyValues;
	public WordSearcher(){
		filters = null;
		startFilter = null;
	}

	boolean advance() throws CodecException{
		for(current = index.nextRecord(current); current!=null; current = index.nextRecord(current)){
			currentValues = current.getData();
			currentNode = current.getOwner();
			if(startFilter != null && !startFilter.matches(this))
				break;
			if(matchFilter == null || matchFilter.matches(this)){
			   return true;
			}
		}	
	    currentValues = emptyValues;
	    currentNode = null;
	   	return false;
	}
    
	boolean seek(int i) throws CodecException{
		if(index==null);
		if(rangeFilter == null)
			current = startFilter != null ? index.seekFirst() : index.findLast(i);
		else{
			int j = rangeFilter.getLeft().getDataType();
			Object obj = rangeFilter.getRight().castValue(null, j);
			// The range constant is cast to the left operand's type so that it compares with the
			// stored keys.
			current = index.seekKey(obj, rangeFilter.getKind());
		}
		for(; current != null; current = index.nextRecord(current)){
			currentValues = current.getData();
			currentNode = current.getOwner();
			if(startFilter != null && !startFilter.matches(this))
				break;
			if(matchFilter == null || matchFilter.matches(this))
			   return true;
		}
	    currentValues = emptyValues;
	    currentNode = null;
		return false;
	}
	public ResultList search(int currentDict)throws CodecException{
		 String condition = null;
		 ResultList resultList=new ResultList();
		 // matchFilter and filters[0] must be set, and setIndex must have been called, before
		 // search runs.
		 condition=(String)matchFilter.getRight().getConstantValue();
		 if(condition!=null){
			 current=index.lookupWord(currentDict,condition);
		 }
		 if(current==null) return null;
		 Object []oRowData =new Object[3];
		 currentValues=current.getData();
		 // The three row values come from filters[0] with kind set to 2; toText later shows the
		 // third.
		 filters[0].kind=2;
		 for(int i=0;i<3;i++){
			 oRowData[i]=filters[0].getValueAt(this, i);
		 }
		 resultList.add(oRowData);
		 return resultList;
	}
	public boolean setIndex(WordIndex tableIndexImpl) throws CodecException{
		index = tableIndexImpl;		
		return true;
	}
	
	public void reset(){
		if(index!=null){
			index=null;	
		}
		if(filters!=null){
			filters[0]=null;
			filters[1]=null;
			filters[2]=null;		
		}
		if(matchFilter!=null){
			matchFilter=null;
		}
	}
	
}
