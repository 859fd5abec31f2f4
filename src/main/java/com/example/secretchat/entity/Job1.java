/*
 * Holds a single job or resume record as a serializable bean, with plain getters and setters over
 * its fields. The snake-case field names are kept as they stand, so any mapper that binds by field
 * name sees them unchanged. Most scalar values are strings, while the flags, counts and prices are
 * ints that read 0 when never set. Four lists carry the nested education, work, project-link and
 * project-experience records, and toString prints every field.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

public class Job1 implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String id;
	private String job;
	private String city;
	private String wage;
	private String years;
	private String about;
	/**
	 * An int flag; it is 0 by default when never set.
	 */
	private int is_entry;                //是否能入库
	/**
	 * Declared as Object, so its runtime type depends on whatever was assigned and callers must
	 * check it before casting.
	 */
	private Object tag;
	private String tel;
	private String pubdate;
	private String image;
	private String title;
	private String skills;
	/**
	 * Counts are held as strings, so any arithmetic on them needs parsing first.
	 */
	private String clicknum;
	private String sharenum;
	/**
	 * Also an untyped Object, like tag.
	 */
	private Object comment;
	private int praise_cnt;              //点赞数
	/**
	 * The same int is reused with a different meaning on the enterprise detail screen, as the
	 * trailing note says, so read it according to the screen.
	 */
	private int type;                    //在企业详情中用作是否已入库
	private int resume_price;
	/**
	 * The field name is used as it stands by its getter and setter.
	 */
	private int time_onlion;                    //上线时间
	private int entry_price;             //入库价格
	private int sex;                     //性别
	/**
	 * Each list stays null until it is set, and its getter returns the stored list itself, so
	 * edits made through it change this object.
	 */
	private List<EducationHistory> educate_experience;      //教育经历
	private List<Experience> work_experience;               //工作经历
	private List<ProjectLink> project_link;                 //项目连接
	private List<ProjectExperience> project_experience;     //项目经验
	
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
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setEntry_price(int entry_price) {
		this.entry_price = entry_price;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getWage() {
		return wage;
	}
	public void setWage(String wage) {
		this.wage = wage;
	}
	public String getYears() {
		return years;
	}
	public void setYears(String years) {
		this.years = years;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSkills() {
		return skills;
	}
	public void setSkills(String skills) {
		this.skills = skills;
	}
	public String getClicknum() {
		return clicknum;
	}
	public void setClicknum(String clicknum) {
		this.clicknum = clicknum;
	}
	public String getSharenum() {
		return sharenum;
	}
	public void setSharenum(String sharenum) {
		this.sharenum = sharenum;
	}
	public int getIs_entry() {
		return is_entry;
	}
	public void setIs_entry(int is_entry) {
		this.is_entry = is_entry;
	}
	public Object getComment() {
		return comment;
	}
	public void setComment(Object comment) {
		this.comment = comment;
	}
	public int getPraise_cnt() {
		return praise_cnt;
	}
	public void setPraise_cnt(int praise_cnt) {
		this.praise_cnt = praise_cnt;
	}
	public List<EducationHistory> getEducate_experience() {
		return educate_experience;
	}
	public void setEducate_experience(List<EducationHistory> educate_experience) {
		this.educate_experience = educate_experience;
	}
	public List<Experience> getWork_experience() {
		return work_experience;
	}
	public void setWork_experience(List<Experience> work_experience) {
		this.work_experience = work_experience;
	}
	public List<ProjectLink> getProject_link() {
		return project_link;
	}
	public void setProject_link(List<ProjectLink> project_link) {
		this.project_link = project_link;
	}
	public List<ProjectExperience> getProject_experience() {
		return project_experience;
	}
	public void setProject_experience(List<ProjectExperience> project_experience) {
		this.project_experience = project_experience;
	}

	@Override
	public String toString() {
		// Includes every field, with the nested lists printed through their elements' own
		// toString.
		return "Job1 [id=" + id + ", job=" + job + ", city=" + city + ", wage="
				+ wage + ", years=" + years + ", about=" + about + ", tag="
				+ tag + ", tel=" + tel + ", pubdate=" + pubdate + ", image="
				+ image + ", title=" + title + ", skills=" + skills
				+ ", clicknum=" + clicknum + ", sharenum=" + sharenum
				+ ", is_entry=" + is_entry + ", comment=" + comment
				+ ", praise_cnt=" + praise_cnt + ", type=" + type
				+ ", resume_price=" + resume_price + ", time_onlion="
				+ time_onlion + ", entry_price=" + entry_price + ", sex=" + sex
				+ ", educate_experience=" + educate_experience
				+ ", work_experience=" + work_experience + ", project_link="
				+ project_link + ", project_experience=" + project_experience
				+ "]";
	}
	
}
