/*
 * Names a message sender or chat member by kind and id. It is serialized as the kind's int and
 * then the id, which CREATOR reads back in that order. The no-arg constructor and empty() give an
 * UNKNOWN kind with id 0, which isEmpty reports. Equality, hashing and matches compare kind and id
 * only.
 */
package com.vk.im.engine.models;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;

/**
 * A message sender or chat member: a user, a group or an email, with its id
 */
public final class Member extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<Member> CREATOR = new Serializer.Creator<Member>() {
        @Override
        public Member createFromSerializer(Serializer s) {
            // Java evaluates arguments left to right, so the kind is read before the id, matching
            // serializeTo. A kind number that no MemberType has makes fromTypeAsInt throw
            // IllegalArgumentException.
            return new Member(MemberType.fromTypeAsInt(s.readInt()), s.readInt());
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    private MemberType type;
    private int id;

    public Member() {
        this(MemberType.UNKNOWN, 0);
    }

    public Member(@NonNull MemberType type, int id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Copies both fields; the type is an enum constant, so nothing mutable is shared.
     */
    public Member(@NonNull Member member) {
        this(member.type, member.id);
    }

    public Member copy() {
        return new Member(this);
    }

    public static Member empty() {
        return new Member();
    }

    public static Member ofUser(int userId) {
        return new Member(MemberType.USER, userId);
    }

    public static Member ofGroup(int groupId) {
        return new Member(MemberType.GROUP, groupId);
    }

    public static Member ofEmail(int emailId) {
        return new Member(MemberType.EMAIL, emailId);
    }

    @NonNull
    public MemberType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public boolean isEmpty() {
        return type == MemberType.UNKNOWN;
    }

    public boolean isUser() {
        return type == MemberType.USER;
    }

    public boolean isGroup() {
        return type == MemberType.GROUP;
    }

    public boolean isEmail() {
        return type == MemberType.EMAIL;
    }

    public boolean matches(Member member) {
        // A null member gives false instead of throwing.
        return member != null && is(member.type, member.id);
    }

    public boolean is(MemberType type, int id) {
        return this.type == type && this.id == id;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(type.getTypeAsInt());
        s.writeInt(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Member)) return false;
        final Member that = (Member) o;
        return type == that.type && id == that.id;
    }

    @Override
    public int hashCode() {
        // The enum's hashCode is its identity hash, which can differ between runs, so this value
        // is not fit for storing.
        return 31 * type.hashCode() + id;
    }

    @Override
    public String toString() {
        return "Member(" + type + ", " + id + ")";
    }
}
