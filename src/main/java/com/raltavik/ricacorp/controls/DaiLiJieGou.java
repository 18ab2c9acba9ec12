/*
 * Holds one agent's details as a standalone value object, copied from an agent-search item, a
 * post-detail agent entry or another instance. Each copy constructor takes its own copy of any
 * cached Bitmap and records that in isCopy. finalize therefore recycles only bitmaps this object
 * made itself, never one it was handed, and does nothing when the source had no bitmap.
 */
package com.raltavik.ricacorp.controls;

import android.graphics.Bitmap;

import com.raltavik.ricacorp.XMLFeed.AgentSearchXMLHandler;
import com.raltavik.ricacorp.XMLFeed.PostDetailXMLHandler;

public class DaiLiJieGou {
	public String nameTc,nameEn,license,image,branch,contact,email;
	public Bitmap imageCache = null;
	public int postCnt;
	
	/**
	 * True only when imageCache is a bitmap this instance copied itself; the no-arg constructor
	 * leaves it false, so a bitmap later assigned through the public field is never recycled here.
	 */
	private boolean isCopy = false;
	
	public DaiLiJieGou(){
		isCopy = false;	
	}
	
	public DaiLiJieGou(AgentSearchXMLHandler.Item ref){
		this.nameTc = ref.nameTc;
		this.nameEn = ref.nameEn;
		this.license = ref.license;
		this.image = ref.image;
		if( ref.imageCache == null ){
			imageCache = null;
			isCopy = false;
		}
		else{
			// copy(config, false) gives an immutable bitmap owned by this object, so the source
			// can recycle its own bitmap without affecting this one.
			this.imageCache = ref.imageCache.copy(ref.imageCache.getConfig(),false);
			isCopy = true;
		}
		this.branch = ref.branch;
		this.contact = ref.contact;
		this.email = ref.email;
		this.postCnt = ref.postCnt;	
	}
	
	public DaiLiJieGou(PostDetailXMLHandler.BasicItem.Agent ref){
		this.nameTc = ref.nameTc;
		this.nameEn = ref.nameEn;
		this.license = ref.license;
		this.image = ref.image;
		if( ref.imageCache == null ){
			imageCache = null;
			isCopy = false;
		}
		else{
			this.imageCache = ref.imageCache.copy(ref.imageCache.getConfig(),false);
			isCopy = true;
		}
		this.branch = ref.branch;
		this.contact = ref.contact;
		this.email = ref.email;
		this.postCnt = ref.postCnt;	
	}
	
	public DaiLiJieGou(DaiLiJieGou ref){
		this.nameTc = ref.nameTc;
		this.nameEn = ref.nameEn;
		this.license = ref.license;
		this.image = ref.image;
		if( ref.imageCache == null ){
			imageCache = null;
			isCopy = false;
		}
		else{
			this.imageCache = ref.imageCache.copy(ref.imageCache.getConfig(),false);
			isCopy = true;
		}
		this.branch = ref.branch;
		this.contact = ref.contact;
		this.email = ref.email;
		this.postCnt = ref.postCnt;		
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if( isCopy )
			try{
				this.imageCache.recycle();
			}
			catch(Exception e){}
	}
	

}
