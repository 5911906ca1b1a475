/* Stand-in of the host platform: the users, groups and permissions of the users file (stubs/users.json). */
package com.inet.usersandgroups;

import com.google.gson.Gson;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.command.SearchExpression;
import com.inet.usersandgroups.api.groups.GroupType;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.user.search.SearchTagActive;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The users file: users with login, password, display name, first name, active flag and permissions; groups with
 * name, type, parent, members and permissions; the built-in all-users and administrators groups.
 */
public class UserDirectory
{
    /** A user of the file */
    public static class User
    {
        /** the id, [0-9a-z] */
        public String id;

        /** the login name */
        public String login;

        /** the password for the sign-in */
        public String password;

        /** the display name */
        public String displayName;

        /** the first name */
        public String firstName;

        /** whether the account is active */
        public boolean active = true;

        /** the keys of the permissions held directly */
        public List<String> permissions = new ArrayList<>();
    }

    /** A group of the file */
    public static class Group
    {
        /** the id, [0-9a-z] */
        public String id;

        /** the name */
        public String name;

        /** the group type */
        public String type = "group";

        /** the id of the parent group, or null */
        public String parent;

        /** the ids of the member users */
        public List<String> members = new ArrayList<>();

        /** the keys of the permissions of the group */
        public List<String> permissions = new ArrayList<>();
    }

    private static volatile UserDirectory instance;

    /** whether permissions are checked; if not, everyone holds all */
    public boolean systemPermissionsEnabled = true;

    private List<String> allUsersPermissions = new ArrayList<>();

    private List<String> administrators = new ArrayList<>();

    private List<String> inheritingGroupTypes = new ArrayList<>();

    private List<User> users = new ArrayList<>();

    private List<Group> groups = new ArrayList<>();

    /**
     * @return the directory loaded last, by default from stubs/users.json
     */
    public static UserDirectory get()
    {
        if( instance == null )
        {
            load( Paths.get( "stubs", "users.json" ) );
        }
        return instance;
    }

    /**
     * Loads the users file.
     * @param file the file
     */
    public static synchronized void load( Path file )
    {
        try( Reader reader = Files.newBufferedReader( file, StandardCharsets.UTF_8 ) )
        {
            UserDirectory directory = new Gson().fromJson( reader, UserDirectory.class );
            Group allUsers = new Group();
            allUsers.id = UsersAndGroups.GROUPID_ALLUSERS.toString();
            allUsers.name = "All Users";
            allUsers.type = "system";
            allUsers.members = directory.users.stream().filter( u -> u.active ).map( u -> u.id ).collect( Collectors.toList() );
            allUsers.permissions = directory.allUsersPermissions;
            Group admins = new Group();
            admins.id = UsersAndGroups.GROUPID_ADMIN.toString();
            admins.name = "Administrators";
            admins.type = "system";
            admins.members = directory.administrators;
            directory.groups.add( 0, admins );
            directory.groups.add( 0, allUsers );
            instance = directory;
        }
        catch( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    /**
     * Registers one group type definition per group type of the file, with a blank icon.
     * @param spm where they are registered
     */
    public void registerGroupTypes( ServerPluginManager spm )
    {
        groups.stream().map( g -> g.type ).distinct().forEach( type -> spm.register( GroupTypeDef.class, new GroupTypeDef()
        {
            @Override
            public GroupType getGroupType()
            {
                return new GroupType( type );
            }

            @Override
            public boolean inheritsMembershipsFromParent()
            {
                return inheritingGroupTypes.contains( type );
            }

            @Override
            public URL getIconURL( int size )
            {
                return UserDirectory.class.getResource( "grouptype.png" );
            }
        } ) );
    }

    /**
     * @return the users, in the order of the file
     */
    public List<User> users()
    {
        return users;
    }

    /**
     * @param id an id
     * @return the user, or null
     */
    public User user( GUID id )
    {
        return users.stream().filter( u -> u.id.equals( id.toString() ) ).findFirst().orElse( null );
    }

    /**
     * @param login a login name
     * @return the user, or null
     */
    public User userByLogin( String login )
    {
        return users.stream().filter( u -> u.login.equals( login ) ).findFirst().orElse( null );
    }

    /**
     * @return the groups, the built-in ones first
     */
    public List<Group> groups()
    {
        return groups;
    }

    /**
     * @param id an id
     * @return the group, or null
     */
    public Group group( GUID id )
    {
        return groups.stream().filter( g -> g.id.equals( id.toString() ) ).findFirst().orElse( null );
    }

    /**
     * @param group a group
     * @return the keys of its permissions; the administrators hold every permission
     */
    public Collection<String> permissionsOf( Group group )
    {
        if( group.id.equals( UsersAndGroups.GROUPID_ADMIN.toString() ) )
        {
            return Permission.getAll().stream().map( Permission::getKey ).collect( Collectors.toList() );
        }
        return group.permissions;
    }

    /**
     * Searches the users: tags useraccountid, useraccountdisplayname, active and permissions (held directly).
     * @param expression the conditions
     * @param max the most ids to return
     * @return the matching ids, by display name
     */
    public Set<GUID> searchUsers( SearchExpression expression, int max )
    {
        return users.stream().sorted( Comparator.comparing( ( User u ) -> u.displayName, String.CASE_INSENSITIVE_ORDER ) )
                        .filter( u -> expression.matches( GUID.valueOf( u.id ), tag -> {
                            switch( tag )
                            {
                                case "useraccountid":
                                    return List.of( u.id );
                                case "useraccountdisplayname":
                                    return List.of( u.displayName );
                                case "active":
                                    return List.of( SearchTagActive.valueAsString( u.active ) );
                                case "permissions":
                                    return u.permissions;
                                default:
                                    return List.of();
                            }
                        } ) ).limit( max ).map( u -> GUID.valueOf( u.id ) ).collect( Collectors.toCollection( LinkedHashSet::new ) );
    }

    /**
     * Searches the groups: tags groupname and permissions.
     * @param expression the conditions
     * @param max the most ids to return
     * @return the matching ids, by name
     */
    public Set<GUID> searchGroups( SearchExpression expression, int max )
    {
        Function<Group, Function<String, Collection<String>>> tags = g -> tag -> "groupname".equals( tag ) ? List.of( g.name ) : "permissions".equals( tag ) ? permissionsOf( g ) : List.of();
        return groups.stream().sorted( Comparator.comparing( ( Group g ) -> g.name, String.CASE_INSENSITIVE_ORDER ) )
                        .filter( g -> expression.matches( GUID.valueOf( g.id ), tags.apply( g ) ) )
                        .limit( max ).map( g -> GUID.valueOf( g.id ) ).collect( Collectors.toCollection( LinkedHashSet::new ) );
    }
}
