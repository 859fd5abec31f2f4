/*
 * Serves two roles. It holds the identity of a resume's publisher, read-only apart from id, and it
 * is the editable draft of a resume being published, where every form field has a setter. The
 * draft uses ints for type and prices where Job uses strings, and List rather than ArrayList for
 * the four history lists. pub_job_id can be set but not read back.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 简历的发布者(推荐人), 同时用作发布简历时填写的内容
 * cnumber: 聊天次数, lxnumber: 联系次数
 */
public class Publisher implements Serializable {

	private static final long serialVersionUID = 1L;

	// 发布者信息
	private String id;
	/**
	 * Apart from id, these identity fields have only getters, so they get values only through
	 * reflection.
	 */
	private String tel;
	private String role;
	private String name;
	private String username;
	private String head;
	/**
	 * Both counts are strings, so they need parsing before any arithmetic.
	 */
	private String cnumber;
	private String lxnumber;

	// 发布简历填写的内容
	private String pub_job_id;           //"0" 新发布, 否则为修改的简历id
	/**
	 * gender can be read and set here, unlike the identity fields above.
	 */
	private String gender;               //"1" 男
	private String job;
	private String city;
	private String money;
	private String length;
	private String about;
	private String contact_info;
	/**
	 * As a primitive int, a draft whose type was never set carries 0, which is none of 1, 2 or 3.
	 */
	private int type;                    //1 免费, 2 付费查看, 3 入职付费
	/**
	 * resume_price and entry_price also default to 0, so a free resume whose prices are never set
	 * carries 0 for both.
	 */
	private int resume_price;            //查看简历价钱
	/**
	 * A day count as an int, whereas Job reports remaining days as the string remind_time.
	 */
	private int time_onlion;             //上线天数
	private int entry_price;             //入职价钱
	/**
	 * Network addresses and local paths share one List<String>, so nothing in the type says which
	 * kind an entry is.
	 */
	private List<String> listPic;        //图片(网络地址或本地路径)
	/**
	 * Declared as List, so any List implementation can be set; the setters keep the caller's list
	 * itself, and later changes to it show here.
	 */
	private List<Experience> work_experience;
	private List<ProjectExperience> project_experience;
	private List<EducationHistory> educate_experience;
	private List<ProjectLink> project_link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTel() {
		return tel;
	}

	public String getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getHead() {
		return head;
	}

	public String getCnumber() {
		return cnumber;
	}

	public String getLxnumber() {
		return lxnumber;
	}

	/**
	 * There is no getter, so outside code cannot read the value back; it still appears in
	 * toString.
	 */
	public void setPub_job_id(String pub_job_id) {
		this.pub_job_id = pub_job_id;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getContact_info() {
		return contact_info;
	}

	public void setContact_info(String contact_info) {
		this.contact_info = contact_info;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getResume_price() {
		return resume_price;
	}

	public void setResume_price(int resume_price) {
		this.resume_price = resume_price;
	}

	public int getTime_onlion() {
		return time_onlion;
	}

	public void setTime_onlion(int time_onlion) {
		this.time_onlion = time_onlion;
	}

	public int getEntry_price() {
		return entry_price;
	}

	public void setEntry_price(int entry_price) {
		this.entry_price = entry_price;
	}

	public List<String> getListPic() {
		return listPic;
	}

	public void setListPic(List<String> listPic) {
		this.listPic = listPic;
	}

	public List<Experience> getWork_experience() {
		return work_experience;
	}

	public void setWork_experience(List<Experience> work_experience) {
		this.work_experience = work_experience;
	}

	public List<ProjectExperience> getProject_experience() {
		return project_experience;
	}

	public void setProject_experience(
			List<ProjectExperience> project_experience) {
		this.project_experience = project_experience;
	}

	public List<EducationHistory> getEducate_experience() {
		return educate_experience;
	}

	public void setEducate_experience(List<EducationHistory> educate_experience) {
		this.educate_experience = educate_experience;
	}

	public List<ProjectLink> getProject_link() {
		return project_link;
	}

	public void setProject_link(List<ProjectLink> project_link) {
		this.project_link = project_link;
	}

	@Override
	public String toString() {
		// Both the identity group and the draft group print, so a draft with many pictures or
		// history entries gives long output.
		return "Publisher [id=" + id + ", tel=" + tel + ", role=" + role
				+ ", name=" + name + ", username=" + username + ", head="
				+ head + ", cnumber=" + cnumber + ", lxnumber=" + lxnumber
				+ ", pub_job_id=" + pub_job_id + ", gender=" + gender
				+ ", job=" + job + ", city=" + city + ", money=" + money
				+ ", length=" + length + ", about=" + about
				+ ", contact_info=" + contact_info + ", type=" + type
				+ ", resume_price=" + resume_price + ", time_onlion="
				+ time_onlion + ", entry_price=" + entry_price + ", listPic="
				+ listPic + ", work_experience=" + work_experience
				+ ", project_experience=" + project_experience
				+ ", educate_experience=" + educate_experience
				+ ", project_link=" + project_link + "]";
	}

}
