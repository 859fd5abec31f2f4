/*
 * Read-only snapshot of one resume listing, with a nested publisher, its comments and four
 * resume-history lists. Only remind_time and is_entry have setters, so those are the two fields
 * callers can update in place. The history lists are declared as ArrayList, so any value stored in
 * them must be an ArrayList. toString recurses into every nested object and list.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 广场上的一条简历推荐
 * type: 1 免费, 2 付费查看, 3 入职付费
 * remind_time: 剩余上架天数; is_entry: "1" 已入职/已下架
 * image: 逗号分隔的图片相对地址
 */
public class Job implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * type is a String here, while Publisher holds the same 1/2/3 code as an int, so comparing the
	 * two needs a conversion.
	 */
	private String type;
	private String resume_code;
	private String job;
	private String city;
	private String wage;
	private String years;
	private String about;
	private String sex;                  //性别 "1" 男
	private String username;             //推荐人
	/**
	 * Splitting on "," gives the individual relative paths, so "a.jpg,b.jpg" yields two entries.
	 */
	private String image;
	/**
	 * Click and share counts are strings, so incrementing them means parsing to int and converting
	 * back.
	 */
	private String clicknum;
	private String sharenum;
	/**
	 * Prices are strings here but ints in Publisher, so arithmetic on a Job's prices needs parsing
	 * first.
	 */
	private String resume_price;         //查看简历价格
	private String entry_price;          //入职价格
	private String remind_time;          //剩余天数
	private String is_entry;             //是否已入职
	private String contact_info;         //联系方式
	/**
	 * Boxed Integer that is null when unset; auto-unboxing a null, as in is_collect == 1, throws
	 * NullPointerException.
	 */
	private Integer is_collect;          //是否已收藏 1 是
	private Integer is_praise;           //是否已点赞 1 是
	private String role;
	private List<Comment> comment;
	/**
	 * The nested publisher's toString is part of this one, so printing a Job also prints the whole
	 * publisher.
	 */
	private Publisher publisher;
	/**
	 * The getters return these lists themselves, so changes made through a getter alter this Job.
	 */
	private ArrayList<EducationHistory> educate_experience;      //教育经历
	private ArrayList<Experience> work_experience;               //工作经历
	private ArrayList<ProjectLink> project_link;                 //项目连接
	private ArrayList<ProjectExperience> project_experience;     //项目经验

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getResume_code() {
		return resume_code;
	}

	public String getJob() {
		return job;
	}

	public String getCity() {
		return city;
	}

	public String getWage() {
		return wage;
	}

	public String getYears() {
		return years;
	}

	public String getAbout() {
		return about;
	}

	public String getSex() {
		return sex;
	}

	public String getUsername() {
		return username;
	}

	public String getImage() {
		return image;
	}

	public String getClicknum() {
		return clicknum;
	}

	public String getSharenum() {
		return sharenum;
	}

	public String getResume_price() {
		return resume_price;
	}

	public String getEntry_price() {
		return entry_price;
	}

	public String getRemind_time() {
		return remind_time;
	}

	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}

	public String getIs_entry() {
		return is_entry;
	}

	public void setIs_entry(String is_entry) {
		this.is_entry = is_entry;
	}

	public String getContact_info() {
		return contact_info;
	}

	public Integer getIs_collect() {
		return is_collect;
	}

	public Integer getIs_praise() {
		return is_praise;
	}

	public String getRole() {
		return role;
	}

	public List<Comment> getComment() {
		return comment;
	}

	public Publisher getPublisher() {
		return publisher;
	}

	public ArrayList<EducationHistory> getEducate_experience() {
		return educate_experience;
	}

	public ArrayList<Experience> getWork_experience() {
		return work_experience;
	}

	public ArrayList<ProjectLink> getProject_link() {
		return project_link;
	}

	public ArrayList<ProjectExperience> getProject_experience() {
		return project_experience;
	}

	@Override
	public String toString() {
		// is_collect and is_praise are left out, so those two flags never appear in this output.
		return "Job [id=" + id + ", type=" + type + ", resume_code="
				+ resume_code + ", job=" + job + ", city=" + city + ", wage="
				+ wage + ", years=" + years + ", about=" + about + ", sex="
				+ sex + ", username=" + username + ", image=" + image
				+ ", clicknum=" + clicknum + ", sharenum=" + sharenum
				+ ", resume_price=" + resume_price + ", entry_price="
				+ entry_price + ", remind_time=" + remind_time
				+ ", is_entry=" + is_entry + ", contact_info=" + contact_info
				+ ", role=" + role + ", comment=" + comment + ", publisher="
				+ publisher + ", educate_experience=" + educate_experience
				+ ", work_experience=" + work_experience + ", project_link="
				+ project_link + ", project_experience=" + project_experience
				+ "]";
	}

}
