/*
 * Keeps one synchronized, process-wide list of the three most recently added codes, oldest first.
 * Re-adding a code moves it to the newest end instead of duplicating it. getPost360History returns
 * the codes newest first, each followed by a comma; for example, adding A, B, C, D, B yields
 * "B,D,C,", and an empty history yields "".
 */
package com.raltavik.ricacorp.controls;

import java.util.Collections;
import java.util.LinkedList;

public class Post360History {
	private static Post360History PostHistoryInstance = null;
	private final LinkedList<String> post360History = new LinkedList<String>();
	
	static synchronized public Post360History getInstance(){
		if( PostHistoryInstance == null ){
			PostHistoryInstance = new Post360History();
		}
		return PostHistoryInstance;
	}
	synchronized public String getPost360History(){
		String result = "";
		@SuppressWarnings("unchecked")
		LinkedList<String> tempList = (LinkedList<String>)this.post360History.clone();
		Collections.reverse(tempList);
		for(  String item : tempList )
			result+=item+",";
		return result;
	}
	
	synchronized public void addPost360History(String code){
		try{
			if( this.post360History.contains(code) ){
				for( int i = 0; i < post360History.size(); i++ ) 
					if( post360History.get(i).equals(code) ){
						post360History.remove(i);
						post360History.add(code);
						break;
					}
			}
			else{
				if( this.post360History.size() >= 3 ) post360History.remove();
				post360History.addLast(code);
			}
			
		}
		catch(Exception e){}
	}
	
}
