package com.mad.ad;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AdRequest$Builder
{
    private com.mad.ad.AdRequest$Gender gender;
    private Set keywords;
    private Date birthDay;
    private Integer age;
    private com.mad.ad.AdRequest$Income income;
    private com.mad.ad.AdRequest$Education education;

    private Set queryStrings;
    private Location gps;
    private String city;
    private String region;
    private String zip;
    private String areaCode;
    private String primaryCategory;
    private String secondaryCategory;
    private Boolean javascriptEnabled;
    private com.mad.ad.AdRequest$MaritalStatus maritalStatus;
    private com.mad.ad.AdRequest$GenderInterest genderInterest;
    private com.mad.ad.AdRequest$Ethnicity ethnicity;

    public com.mad.ad.AdRequest$Builder setPrimaryCategory(String primaryCategory)
    {
        this.primaryCategory = primaryCategory;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setSecodaryCategory(String secodaryCategory)
    {
        this.secondaryCategory = secodaryCategory;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setKeywords(Set keywords)
    {
        this.keywords = keywords;
        return this;
    }

    public com.mad.ad.AdRequest$Builder addKeyword(String keyword)
    {
        if (keywords == null)
        {
            keywords = new HashSet();
        }
        keywords.add(keyword);
        return this;
    }

    public com.mad.ad.AdRequest$Builder setBirthDay(Date birthDay)
    {
        this.birthDay = birthDay;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setGender(com.mad.ad.AdRequest$Gender gender)
    {
        this.gender = gender;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setIncome(com.mad.ad.AdRequest$Income income)
    {
        this.income = income;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setEducation(com.mad.ad.AdRequest$Education education)
    {
        this.education = education;
        return this;
    }

    @Deprecated
    public com.mad.ad.AdRequest$Builder setQueryStrings(Set queryStrings)
    {
        this.queryStrings = queryStrings;
        return this;
    }

    @Deprecated
    public com.mad.ad.AdRequest$Builder addQueryString(String queryString)
    {
        if (queryStrings == null)
        {
            queryStrings = new HashSet();
        }
        queryStrings.add(queryString);
        return this;
    }

    public com.mad.ad.AdRequest$Builder setGps(Location gps)
    {
        this.gps = gps;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setRegion(String region)
    {
        this.region = region;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setCity(String city)
    {
        this.city = city;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setZip(String zip)
    {
        this.zip = zip;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setAreaCode(String areaCode)
    {
        this.areaCode = areaCode;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setJavascriptEnabled(Boolean javascriptEnabled)
    {
        this.javascriptEnabled = javascriptEnabled;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setMaritalStatus(com.mad.ad.AdRequest$MaritalStatus maritalStatus)
    {
        this.maritalStatus = maritalStatus;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setGenderInterest(com.mad.ad.AdRequest$GenderInterest genderInterest)
    {
        this.genderInterest = genderInterest;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setAge(Integer age)
    {
        this.age = age;
        return this;
    }

    public com.mad.ad.AdRequest$Builder setEthnicity(com.mad.ad.AdRequest$Ethnicity ethnicity)
    {
        this.ethnicity = ethnicity;
        return this;
    }

    public com.mad.ad.AdRequest getRequest()
    {
        com.mad.ad.AdRequest request = new com.mad.ad.AdRequest();
        request.age = age;
        request.areaCode = areaCode;
        request.birthDay = birthDay;
        request.city = city;
        request.education = education;
        request.ethnicity = ethnicity;
        request.gender = gender;
        request.genderInterest = genderInterest;
        request.gps = gps;
        request.income = income;
        request.javascriptEnabled = javascriptEnabled;
        request.keywords = keywords;
        request.maritalStatus = maritalStatus;
        request.primaryCategory = primaryCategory;
        request.queryStrings = queryStrings;
        request.region = region;
        request.secondaryCategory = secondaryCategory;
        request.zip = zip;
        return request;
    }

}
