/*
 * A plain data holder whose fields fall into separate groups: recipe details, shopping-list
 * entries, stored URL responses, kitchen timers, stories and search text. Each group has its own
 * constructor and getters and setters, and the constructors differ only in how many arguments they
 * take. DatabaseHandler builds one Contact per table row and fills only the group that matches
 * that table, through a constructor or setters. Every other field keeps its default, null or 0.
 * Callers must read back only the group that was filled.
 */
package com.melvonex.ricerecipes;

public class Contact {

	//private variables
	int _id;
	/**
	 * Set only through setID3; no constructor assigns it, so it stays 0 unless that setter is
	 * called.
	 */
	int _id3;
	int _id4;
	/**
	 * Holds the shopping-list row key; getAllIngs fills it with setSID2 after parsing the column
	 * text to an int.
	 */
	int _sid2;
	int _sid5;
	/**
	 * The fields from _name to _nutfacts are the recipe group, written by the two recipe
	 * constructors.
	 */
	String _name;
	String _imageurl;
	String _duration;
	String _ingrediants;
	String _directions;
	String _servings;
	String _calory;
	String _nutfacts;
	/**
	 * Search text for the searches group; set by the one-String constructor or setSearches.
	 */
	String _search6;
	String _url3;
	String _response3;
	/**
	 * Kept as a String, unlike _id, because the shopping-list id column is created as TEXT.
	 */
	String _id2;
	String _name2;
	String _ingrediants2;
	String _storyurl5;
	String _storyimgurl5;
	String _auther5;
	String _autherimg5;
	String _storytitle5;
	String _storydesc5;


	// Empty constructor
	public Contact(){

	}
	// constructor
	public Contact(int id, String name, String imageurl, String duration, String ingrediants,String directions,String servings,String calory,String nutfacts){
		// Fills the whole recipe group, including the numeric id that addContact stores in the
		// recipe id column.
		this._id = id;
		this._name = name;
		this._imageurl = imageurl;
		this._duration = duration;
		this._ingrediants = ingrediants;
		this._directions = directions;
		this._servings = servings;
		this._calory = calory;
		this._nutfacts = nutfacts;
	}

	// constructor
	public Contact(String name, String imageurl, String duration, String ingrediants,String directions,String servings,String calory,String nutfacts){
		// Same as the constructor above but leaves _id at 0, so any row stored from it has id 0
		// until setID is called.
		this._name = name;
		this._imageurl = imageurl;
		this._duration = duration;
		this._ingrediants = ingrediants;
		this._directions = directions;
		this._servings = servings;
		this._calory = calory;
		this._nutfacts = nutfacts;
	}



	// getting ID
	public int getID(){
		return this._id;
	}

	// setting id
	public void setID(int id){
		this._id = id;
	}

	// getting name
	public String getName(){
		return this._name;
	}

	// setting name
	public void setName(String name){
		this._name = name;
	}

	// getting imageurl
	public String getImageurl(){
		return this._imageurl;
	}

	// setting imageurl
	public void setImageurl(String imageurl){
		this._imageurl = imageurl;
	}
	// getting duration
	public String getDuration(){
		return this._duration;
	}

	// setting duration
	public void setDuration(String duration){
		this._duration = duration;
	}

	// getting ingrediants
	public String getIngrediants(){
		return this._ingrediants;
	}

	// setting ingrediants
	public void setIngrediants(String ingrediants){
		this._ingrediants = ingrediants;
	}
	// getting directions
	public String getDirections(){
		return this._directions;
	}

	// setting directions
	public void setDirections(String directions){
		this._directions = directions;
	}
	// getting servings
	public String getServings(){
		return this._servings;
	}

	// setting servings
	public void setServings(String servings){
		this._servings = servings;
	}
	// getting calory
	public String getCalory(){
		return this._calory;
	}

	// setting calory
	public void setCalory(String calory){
		this._calory = calory;
	}
	// getting nutfacts
	public String getNutfacts(){
		return this._nutfacts;
	}

	// setting nutfacts
	public void setNutfacts(String nutfacts){
		this._nutfacts = nutfacts;
	}

	/**
	 * Shopping-list constructor, told apart from the URL-response and search constructors only by
	 * taking three Strings.
	 */
	public Contact(String id, String name, String ingrediant){
		this._id2 = id;
		this._name2 = name;
		this._ingrediants2 = ingrediant;
	}

	public int getSID2(){
		return this._sid2;
	}
	public String getID2(){
		return this._id2;
	}

	public String getName2(){
		return this._name2;
	}

	public String getIng2(){
		return this._ingrediants2;
	}
	public void setSID2(int id){
		this._sid2 = id;
	}
	public void setID2(String id){
		this._id2 = id;
	}

	public void setName2(String name){
		this._name2 = name;
	}

	public void setIng2(String ingrediant){
		this._ingrediants2 = ingrediant;
	}
	/**
	 * URL-response constructor; with two Strings it cannot be confused with the one-String search
	 * constructor or the three-String shopping-list one.
	 */
	public Contact(String url, String response){
		this._url3 = url;
		this._response3 = response;
	}

	public int getID3(){
		return this._id3;
	}

	public String getURL3(){
		return this._url3;
	}

	public String getRESPONSE3(){
		return this._response3;
	}

	public void setID3(int id){
		this._id3 = id;
	}

	public void setURL3(String url){
		this._url3 = url;
	}

	public void setRESPONSE3(String response){
		this._response3 = response;
	}
	public int getID4(){
		return this._id4;
	}
	/**
	 * Reads a field declared further down; Java lets methods use fields declared anywhere in the
	 * class.
	 */
	public String getSETTIME4(){
		return this._settime4;
	}
	public String getRINGTIME4(){
		return this._ringtime4;
	}
	public String getNOTE4(){
		return this._note4;
	}
	public void setID4(int id){
		this._id4 = id;
	}
	public void setSETTIME4(String id){
		this._settime4 = id;
	}
	public void setRINGTIME4(String id){
		this._ringtime4 = id;
	}
	public void setNOTE4(String id){
		this._note4 = id;
	}
	/**
	 * Timer fields; no constructor sets them, so selecttimers fills them through the setters.
	 */
	String _settime4;
	String _ringtime4;
	String _note4;


	// constructor
	public Contact(String storyurl, String storyimgurl, String auther,String autherimg,String storytitle,String storydesc){
		// Story constructor; the six Strings are stored in order: story URL, image URL, author,
		// author image, title, description.
		this._storyurl5 = storyurl;
		this._storyimgurl5 = storyimgurl;
		this._auther5 = auther;
		this._autherimg5 = autherimg;
		this._storytitle5 = storytitle;
		this._storydesc5 = storydesc;
	}
	public String getStoryurl(){
		return this._storyurl5;
	}

	public String getStoryimgurl(){
		return this._storyimgurl5;
	}

	public String getAuther(){
		return this._auther5;
	}

	public String getAutherimg(){
		return this._autherimg5;
	}
	public String getStorytitle(){
		return this._storytitle5;
	}
	public String getStorydesc(){
		return this._storydesc5;
	}
	public void setStoryurl(String storyurl){
		this._storyurl5 = storyurl;
	}

	public void setStoryimgurl(String storyimgurl){
		this._storyimgurl5 = storyimgurl;
	}
	public void setAuther(String auther){
		this._auther5 = auther;
	}

	public void setAutherimg(String autherimg){
		this._autherimg5 = autherimg;
	}
	public void setStorytitle(String storytitle){
		this._storytitle5 = storytitle;
	}
	public void setStorydesc(String storydesc){
		this._storydesc5 = storydesc;
	}
	// constructor
	public Contact(String search){
		// Search constructor; getallsearches builds its objects with the empty constructor and
		// setSearches instead.
		this._search6 = search;
	}
	public String getSearches(){
		return this._search6;
	}
	public void setSearches(String search){
		this._search6 = search;
	}
}
